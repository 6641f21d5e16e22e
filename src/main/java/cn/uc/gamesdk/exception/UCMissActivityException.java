/*
 * A checked exception that carries only a message; ISdk.exitSDK declares it.
 */
package cn.uc.gamesdk.exception;

public class UCMissActivityException extends Exception {

    private static final long serialVersionUID = 1L;

    public UCMissActivityException(String message) {
        super(message);
    }
}
