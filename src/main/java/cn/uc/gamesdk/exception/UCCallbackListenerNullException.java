/*
 * A checked exception that carries only a message; ISdk's listener-taking methods declare it.
 */
package cn.uc.gamesdk.exception;

public class UCCallbackListenerNullException extends Exception {

    private static final long serialVersionUID = 1L;

    public UCCallbackListenerNullException(String message) {
        super(message);
    }
}
