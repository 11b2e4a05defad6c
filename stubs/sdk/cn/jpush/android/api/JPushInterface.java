package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK, which talks to a push service that can't be had here: it only
 * logs the page visits that the app reports.
 */
public class JPushInterface {

    public static void onResume(Context context) {
        Log.d("JPushInterface", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("JPushInterface", "onPause " + context.getClass().getSimpleName());
    }
}
