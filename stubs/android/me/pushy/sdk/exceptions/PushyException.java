/* Stand-in for the push SDK's exception (see me.pushy.sdk.Pushy). */
package me.pushy.sdk.exceptions;

public class PushyException extends Exception {
    public PushyException(String message) {
        super(message);
    }
}
