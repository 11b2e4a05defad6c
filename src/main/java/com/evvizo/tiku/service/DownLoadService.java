/*
 * Downloads one APK from the URL passed in the start intent, shows progress in a single ongoing
 * notification, and opens the system installer once the file is complete and matches this app.
 * onHandleIntent runs on the IntentService worker thread. It builds and posts the notification,
 * then runs downloadRunnable directly on that same thread, so the intent is not finished until the
 * download loop ends. The loop, finishNotification and openInstaller all change the shared
 * notificationBuilder. Every download writes to the same fixed path and overwrites the last one.
 */
package com.evvizo.tiku.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.evvizo.tiku.R;
import com.evvizo.tiku.until.AppDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * 下载服务
 */
public class DownLoadService extends IntentService {
    private static final String TAG = "DownLoadService";
    public static final String APK_URL = "apkUrl";
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private String downloadUrl;
    private Boolean cancelled = false;
    private String apkPath;
    private int progress = 0;
    private int lastProgress = 0; //上次发送的进度
    /**
     * One id is used for every notify call, so each update replaces the same notification instead
     * of adding another.
     */
    private int notificationId = 19172439; //通知的id

    public DownLoadService() {
        super("");
    }

    public DownLoadService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        /*如果服务被杀死后，重启并重新送达 intent*/
        setIntentRedelivery(true);
        // This call must follow setIntentRedelivery, because the super call picks its return value
        // from that flag. A redelivered intent starts the download again from the first byte.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        apkPath = AppDirs.getDownloadDir(this).getPath() + "/zysctk.apk";
        downloadUrl = intent.getStringExtra(APK_URL);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Order matters here: the builder must exist before updateNotification posts it and before
        // the loop changes its progress.
        createNotification();
        updateNotification();
        startDownload();
    }

    /*开始下载：在 onHandleIntent 的工作线程中下载，下载结束后服务才停止*/
    private void startDownload() {
        downloadRunnable.run();
    }

    /*创建通知*/
    private void createNotification() {

        CharSequence contentTitle = getString(R.string.app_name);
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(contentTitle)
                .setContentText(getString(R.string.downing));

        notificationBuilder.setProgress(100, 0, false);

        notificationBuilder.setOngoing(true);
    }

    /*更新通知*/
    private void updateNotification() {
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private Runnable downloadRunnable = new Runnable() {

        @Override
        public void run() {

            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                // getContentLength gives -1 when the server sends no length. The allSize > 0 check
                // in the loop then keeps the bar from being fed a ratio built on an unknown size.
                int allSize = conn.getContentLength();
                Log.e(TAG, "总字节数:" + allSize);
                if (allSize <= 0) { //总字节数未知时进度条不定
                    notificationBuilder.setProgress(0, 0, true);
                    updateNotification();
                }
                InputStream is = conn.getInputStream();
                File file = new File(apkPath);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len, currentSize = 0;
                do {
                    len = is.read(buf);

                    currentSize += len;
                    // Progress drives a notification update only on a new multiple of 5. Suppose
                    // reads return full 1024-byte blocks of a 10000-byte file: progress runs 10,
                    // 20, 30, 40, 51, 61, 71, 81, 92, 100, so only 10, 20, 30, 40 and 100 are
                    // shown. Progress 0 never triggers an update, because lastProgress starts at
                    // 0.
                    progress = (int) ((currentSize / (float) allSize) * 100);
                    Log.e(TAG, "下载字节:" + progress);
                    //每隔5%的进度更新一次通知
                    if (allSize > 0 && (progress % 5 == 0) && (progress != lastProgress)) {
                        lastProgress = progress;
                        notificationBuilder.setProgress(100, progress, false);
                        updateNotification();
                    }
                    // At end of stream, the result is posted and the installer opened before the
                    // streams are closed below.
                    if (len == -1) {
                        finishNotification(R.string.downed);
                        openInstaller();
                        break;
                    }
                    fos.write(buf, 0, len);
                } while (!cancelled);
                is.close();
                fos.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Both failure paths only mark the notification as failed and clearable; any
                // partly written file stays at apkPath.
                finishNotification(R.string.downfail);
            } catch (IOException e) {
                e.printStackTrace();
                finishNotification(R.string.downfail);
            }

        }
    };

    /*下载结束（完成或失败）：通知显示结果，可以清除*/
    private void finishNotification(int textId) {
        notificationBuilder.setContentText(getString(textId))
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        // The repost goes through handler instead of calling updateNotification directly, so it
        // runs on the thread the handler belongs to.
        handler.sendEmptyMessage(1);
    }

    /**
     * The handler is created along with the service object, which the platform builds on the main
     * thread, so it is bound to the main looper. Message 1 is the only one handled, and it reposts
     * the current builder state.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateNotification();
                    break;
            }
        }
    };

    /*打开安装*/
    private void openInstaller() {
        File apkFile = new File(apkPath);
        // Nothing happens unless the file exists and carries this app's package name and
        // signatures; otherwise the user only sees the finished notification.
        if (apkFile.exists() && matchesInstalledPackage(apkFile)) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                // From Android 7.0 a file URI can't be handed to another app, so a FileProvider
                // content URI is used with read permission granted. The authority must match the
                // one declared for the provider.
                uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", apkFile);//在AndroidManifest中的android:authorities值
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                uri = Uri.fromFile(apkFile);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            // The same intent is attached to the notification, so tapping it later reopens the
            // installer.
            PendingIntent installPendingIntent = PendingIntent.getActivity(DownLoadService.this, 0, installIntent, 0);
            notificationBuilder.setContentIntent(installPendingIntent);
            DownLoadService.this.startActivity(installIntent);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setAutoCancel(true);
            stopSelf(); //关闭服务
        }
    }

    /*检查安装包的包名和签名是否与当前应用一致*/
    private boolean matchesInstalledPackage(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        // An unreadable archive, one without signatures, or one for another package is rejected
        // before any signatures are compared.
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
