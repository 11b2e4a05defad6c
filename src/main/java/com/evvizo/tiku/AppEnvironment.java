/*
 * Keeps one process-wide holder for the preferences manager, the API session, the context and two
 * typefaces. A placeholder instance with all fields null exists from class load. init(Context)
 * replaces it with a fully built one, so getInstance callers see nulls until init has run. The
 * fonts are also static fields, reachable without the instance.
 */
package com.evvizo.tiku;

import android.content.Context;
import android.graphics.Typeface;

import com.evvizo.tiku.request.TikuApi;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.PrefsManager;

public class AppEnvironment {

    private static AppEnvironment instance = new AppEnvironment();

    private PrefsManager dataManager;
    private TikuApi session;
    private Context context;
    public static Typeface primaryFont;
    public static Typeface secondaryFont;

    public static AppEnvironment getInstance() {
        return instance;
    }

    private AppEnvironment() {
    }

    private AppEnvironment(Context context) {
        this.context = context;
        instance = this;
        dataManager = PrefsManager.getInstance();
        PrefsManager.init(context);
        session = new TikuApi();
        // Both typefaces load the same asset file, so the primary and secondary fonts look the
        // same.
        primaryFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/xihei.ttf");
        secondaryFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/xihei.ttf");
        // 初始化Activity日志记录器
        ActivityLogger.setup(context);
    }

    public static void init(Context context) {
        instance = new AppEnvironment(context);
    }

    public PrefsManager getDataManager() {
        return dataManager;
    }

    public TikuApi getSession() {
        return session;
    }

    public Context getContext() {
        return context;
    }

    public Typeface getPrimaryFont() {
        return primaryFont;
    }

    public Typeface getSecondaryFont() {
        return secondaryFont;
    }

}
