package com.bokecc.sdk.mobile.b;

import com.bokecc.sdk.mobile.exception.DreamwinException;

/**
 * Stand-in for the CC video SDK's download listener (obfuscated name as the app calls it).
 */
public abstract class a_2 {

    /**
     * Progress: bytes done, bytes in all, and the speed as text.
     */
    public abstract void a(long start, long end, String speed);

    public abstract void a(DreamwinException e, int retry);

    /**
     * Status: 200 running, 300 stopped, 400 finished.
     */
    public abstract void a(String msg, int status);

    public abstract void a(String userid);
}
