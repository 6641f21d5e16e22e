/*
 * A result callback that gets an int code and data whose type depends on the use, for example
 * String or OrderInfo.
 */
package cn.uc.gamesdk.open;

public interface UCCallbackListener<T> {

    void callback(int code, T data);
}
