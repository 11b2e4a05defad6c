/*
 * Only onCount must be implemented; callers may report through either method.
 */
package com.evvizo.tiku.callback;

/**
 * Receives a count; onResult forwards to onCount.
 */
public abstract class CountCallback {

    public void onResult(long count) {
        onCount(count);
    }

    public abstract void onCount(long count);
}
