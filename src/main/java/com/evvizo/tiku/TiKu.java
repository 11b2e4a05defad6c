/*
 * Application class that starts app-wide services in a fixed order in onCreate and shuts the file
 * downloader down in onTerminate. It hands out one lazily built Volley request queue and image
 * loader. Requests are queued with a tag so that cancelAll can drop them by that tag. It also acts
 * as the live SDK's log sink.
 */
package com.evvizo.tiku;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.d;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.rtmp.ITXLiveBaseListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePusher;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.Question;
import com.evvizo.tiku.model.SubjectData;
import com.evvizo.tiku.until.AppDirs;
import com.evvizo.tiku.until.BitmapCache;
import com.evvizo.tiku.until.filedownloader.FileDownloadConfig;
import com.evvizo.tiku.until.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TiKu extends MultiDexApplication implements ITXLiveBaseListener {

    public static final String TAG = TiKu.class.getSimpleName();
    /**
     * Process-wide subject cache keyed by string, shared by any code that can reach this class.
     */
    public static Map<String, SubjectData> cache = new HashMap<String, SubjectData>();
    /**
     * 根据类型缓存问题
     */
    public static Map<Integer, List<Question>> questionsByType;
    private static TiKu instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public static TiKu getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so that AppEnvironment's preferences, API session and fonts exist before
        // later steps or other components use them.
        AppEnvironment.init(this);
        // Must be set before getImageLoader, which builds its BitmapCache from this context.
        Constant.Global_Context = getApplicationContext();
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        d.a(this);
        // getInstance returns null until this line runs, so code reached from the earlier calls
        // cannot use it.
        instance = this;
        // Registers this application as the live SDK's log listener, routing its messages into
        // OnLog.
        TXLiveBase.getInstance().listener = this;
        TXLivePusher.getSDKVersion();
        initDownloader();
    }

    /**
     * 初始化下载器.
     */
    private void initDownloader() {
        File appDir = AppDirs.getRootDir(this.getApplicationContext());
        FileDownloadConfig.Builder builder = new FileDownloadConfig.Builder(this.getApplicationContext());
        // Downloads go to a downloads folder under the app root; for example, root /sdcard/app
        // gives /sdcard/app/downloads.
        builder.setDownloadDirectory(appDir + File.separator + "downloads");
        builder.setThreadCount(3);
        builder.setRetryCount(5);
        builder.setTimeout(25000);
        FileDownloader.init(builder.build());
    }

    /**
     * 关闭下载器.
     */
    private void shutdownDownloader() {
        FileDownloader.shutdown();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        shutdownDownloader();
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context, then reused for every later call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect of making requestQueue non-null, because the loader reads the
        // field directly.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitmapCache(Constant.Global_Context));
        }
        return imageLoader;
    }


    public <T> void addToQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelAll(TAG) also removes those requests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }


    public <T> void addToQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }


    public void cancelAll(Object tag) {
        // If no request was ever queued, the queue does not exist and cancelling does nothing.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }


    private static String getCurrentProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for this process's pid and returns null when none matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 根据Pid得到进程名
     */
    private String getProcessNameByPid(int pid) {
        String processName = "";
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningAppProcessInfo> processInfoIterator = manager.getRunningAppProcesses().iterator();
        PackageManager pm = getPackageManager();
        while (processInfoIterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = processInfoIterator.next();
            try {
                if (info.pid == pid) {
                    // getApplicationInfo throws for a process name that is not an installed
                    // package, such as a ':'-suffixed sub-process; the catch then skips it and
                    // leaves the result empty.
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    @Override
    public void OnLog(int level, String tag, String log) {
        // Levels 1 to 4 map to error, warn, info and debug; any other level, such as 0 or 5, is
        // logged as debug.
        switch (level) {
            case 1:
                Log.e(tag, log);
                break;
            case 2:
                Log.w(tag, log);
                break;
            case 3:
                Log.i(tag, log);
                break;
            case 4:
                Log.d(tag, log);
                break;
            default:
                Log.d(tag, log);
                break;
        }
    }
}
