/*
 * Every method has a body, empty or forwarding, so a subclass overrides only what it needs and the
 * other calls do nothing.
 */
package com.evvizo.tiku.callback;

/**
 * Completion of a database operation. Callers report through onSuccess/onFailure or through
 * onComplete/onError; the first pair forwards to the second, so an implementation overrides
 * whichever pair it listens to.
 */
public abstract class CompletionCallback {

    public void onSuccess() {
        onComplete();
    }

    public void onFailure(String errorMessage) {
        onError(errorMessage);
    }

    public void onComplete() {
    }

    public void onError(String errorMessage) {
    }
}
