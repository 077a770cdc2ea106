// Stand-in for the Pushy SDK's PushyException: a failed Pushy operation.
package me.pushy.sdk.exceptions;

public class PushyException extends Exception {
    public PushyException(String message) {
        super(message);
    }
}
