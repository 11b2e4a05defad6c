package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush SDK's start-up entry (named "d.a" in the SDK): there is no push service
 * here, so it only records that the app started push.
 */
public class d {

    public static void a(Context context) {
        Log.d("JPush", "init " + context.getPackageName());
    }
}
