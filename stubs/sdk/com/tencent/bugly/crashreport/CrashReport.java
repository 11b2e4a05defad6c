package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash-report SDK, whose service can't be had here: crashes are left to
 * the platform's own handler and only the start-up is logged.
 */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.d("CrashReport", "init " + appId + " debug=" + debug);
    }
}
