package com.bokecc.sdk.mobile.exception;

/**
 * Stand-in for the CC video SDK's error type, raised by the download stand-in.
 */
public class DreamwinException extends Exception {

    public DreamwinException(String message) {
        super(message);
    }
}
