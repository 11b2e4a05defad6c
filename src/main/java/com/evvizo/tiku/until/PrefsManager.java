/*
 * Wraps the SharedPreferences file "zysctk" in a singleton. Every getter and setter goes straight
 * to that file.
 */
package com.evvizo.tiku.until;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置：登录状态、用户资料和提醒时间。getInstance may be taken before init; the
 * preferences are bound when init runs.
 */
public class PrefsManager {

    private static final String PREFS_NAME = "zysctk";
    private static final PrefsManager instance = new PrefsManager();
    private SharedPreferences preferences;

    public static PrefsManager getInstance() {
        return instance;
    }

    /**
     * Must run before any get or put, because preferences stays null until then. Calling it again
     * rebinds to the same file.
     */
    public static void init(Context context) {
        instance.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未保存过的键返回空字符串
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once through
        // this instance.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public int getInt(String key) {
        // A key that was never stored reads as 0, so open_alarm is off until it is set to 1.
        return getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
