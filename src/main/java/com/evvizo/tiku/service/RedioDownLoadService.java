/*
 * Runs video downloads and keeps the shared download state in Constant in step with them. A
 * download starts from onStartCommand or from a startDownLoader broadcast, and both go through
 * downloadFile. downloadFile builds a b object for the file id and reacts to its callbacks. The
 * static downloadingTasks map holds ids whose status callback reported 200, and the service
 * broadcasts cancel_timer and stops itself once that map empties. When an id reports 400, it moves
 * to Constant.downloaded and is saved, and the next queued id with no entry in the map is started.
 */
package com.evvizo.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bokecc.sdk.mobile.b.b;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DownloadDatabaseHelper;
import com.evvizo.tiku.model.Download;
import com.evvizo.tiku.until.DownloadFileUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RedioDownLoadService extends Service {
    /**
     * Static so other classes can read it. It is set in onCreate and cleared on each path in
     * downloadFile that calls stopSelf.
     */
    public static Boolean running = false;
    private DownloadReceiver receiver;
    /**
     * Static and insertion-ordered, so it outlives the service instance; an id is added only when
     * its status callback reports 200.
     */
    public static Map<String, b> downloadingTasks = new LinkedHashMap<String, b>();
    private DownloadDatabaseHelper downloadDao;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("startDownLoader");
        receiver = new DownloadReceiver();
        registerReceiver(receiver, filter);
        // The database is chosen per user from Constant.USERNAME, which is read once, when the
        // service is created.
        downloadDao = new DownloadDatabaseHelper(this.getApplicationContext(),
                "downloadzysctk_" + Constant.USERNAME);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the service, and nothing is downloaded then.
        if (intent == null) {
            return super.onStartCommand(null, Service.START_REDELIVER_INTENT,
                    startId);
        }
        final String fileid = intent.getStringExtra("fileid");
        Intent it = new Intent();
        it.setAction("updateProgress");
        // The updateProgress broadcast goes out before downloadFile runs, even if downloadFile
        // then does nothing.
        RedioDownLoadService.this.sendBroadcast(it);
        downloadFile(fileid);
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadFile(final String fileid) {
        // Nothing happens while Constant.downloads is empty; the id itself is not looked up in
        // that map here.
        if (Constant.downloads.size() > 0) {
            final File file = DownloadFileUtil.getVideoFile(fileid);
            final b task = new b(file, fileid, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY");
            task.a(new com.bokecc.sdk.mobile.b.a_2() {
                @Override
                public void a(long start, long end, String speed) {
                    Log.e("--download--fileid", downloadingTasks.size() + "---" + fileid);
                    // Only the start and end values are copied into the shared Download, and put
                    // stores the same object again under its id.
                    if (Constant.downloads.get(fileid) != null) {
                        Download download = Constant.downloads.get(fileid);
                        download.setStart(start);
                        download.setEnd(end);
                        Constant.downloads.put(fileid, download);
                    }
                    // When no registered ids are left, the service stops from inside this
                    // callback, after e() is called on the object.
                    if (downloadingTasks.size() == 0) {
                        running = false;
                        Intent intent = new Intent();
                        intent.setAction("cancel_timer");
                        RedioDownLoadService.this.sendBroadcast(intent);
                        task.e();
                        RedioDownLoadService.this.stopSelf();
                    }
                }

                @Override
                public void a(DreamwinException e, int retry) {
                    Log.e("fileid_" + fileid, e.getMessage());
                    // On an error, the entry is marked 300 and dropped from downloadingTasks, but
                    // it stays in Constant.downloads.
                    if (Constant.downloads.get(fileid) != null) {
                        Download d = Constant.downloads.get(fileid);
                        d.setVediostatus(300);
                        Constant.downloads.put(fileid, d);
                        downloadingTasks.remove(fileid);
                    }
                    if (downloadingTasks.size() == 0) {
                        running = false;
                        Intent intent = new Intent();
                        intent.setAction("cancel_timer");
                        RedioDownLoadService.this.sendBroadcast(intent);
                        RedioDownLoadService.this.stopSelf();
                    }
                }

                @Override
                public void a(String msg, int status) {
                    Log.e("handleStatus", msg);
                    Log.e("status", String.valueOf(status));
                    if (status == 200) {
                        downloadingTasks.put(fileid, task);
                    }
                    // For 300, if removing a registered id empties the map, the service stops at
                    // once, before the status is saved. Otherwise the entry is marked 300 and
                    // written to the database, and the map is checked again when that write
                    // succeeds.
                    if (status == 300) {
                        if (downloadingTasks.get(fileid) != null) {
                            downloadingTasks.remove(fileid);
                            if (downloadingTasks.size() == 0) {
                                running = false;
                                Log.e("cancel", "yyy");
                                Intent intent = new Intent();
                                intent.setAction("cancel_timer");
                                RedioDownLoadService.this.sendBroadcast(intent);
                                RedioDownLoadService.this.stopSelf();
                                return;
                            }
                        }
                        Download download = Constant.downloads
                                .get(fileid);
                        download.setVediostatus(300);
                        Constant.downloads.put(fileid, download);
                        Log.e("stop", String.valueOf(Constant.downloads.get(fileid).getVediostatus()));
                        downloadDao.updateDownload(download, new CompletionCallback() {
                            @Override
                            public void onSuccess() {
                                downloadingTasks.remove(fileid);
                                if (downloadingTasks.size() == 0) {
                                    running = false;
                                    Log.e("cancel", "yyy");
                                    Intent intent = new Intent();
                                    intent.setAction("cancel_timer");
                                    RedioDownLoadService.this.sendBroadcast(intent);
                                    RedioDownLoadService.this.stopSelf();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {

                            }
                        });
                    }
                    if (status == 400) {
                        Download download = Constant.downloads
                                .get(fileid);
                        // Status 400 moves the entry: it goes into Constant.downloaded and is
                        // saved before being removed from both the running map and the queue.
                        download.setVediostatus(400);
                        Constant.downloaded.put(fileid, download);
                        downloadDao.updateDownload(download);
                        downloadingTasks.remove(fileid);
                        Constant.downloads.remove(fileid);
                        Intent up = new Intent();
                        up.setAction("update_load_list");
                        up.putExtra("videoId", fileid);
                        RedioDownLoadService.this.sendBroadcast(up);

                        // The service stops only when no download is left, running or waiting.
                        if (downloadingTasks.size() == 0 && Constant.downloads.size() == 0) {
                            running = false;
                            Log.e("cancel", "yyy");
                            // The same Intent object is reused, so the cancel_timer broadcast
                            // still carries the videoId extra.
                            up.setAction("cancel_timer");
                            RedioDownLoadService.this.sendBroadcast(up);
                            RedioDownLoadService.this.stopSelf();
                        } else if (Constant.downloads.size() > downloadingTasks.size()) {
                            // start the first queued download that has no running task yet
                            for (String fid : Constant.downloads.keySet()) {
                                // Example: after A finishes, a queue of B and C with only B
                                // registered gives 2 > 1. The loop skips B, then marks C 200 and
                                // starts it.
                                if ((downloadingTasks.get(fid) == null)) {
                                    Download d = Constant.downloads.get(fid);
                                    d.setVediostatus(200);
                                    Constant.downloads.put(fid, d);
                                    // A recursive call from inside the callback; the break limits
                                    // each finished download to starting one new one.
                                    downloadFile(fid);
                                    break;

                                }

                            }

                        }

                    }
                }

                @Override
                public void a(String userid) {
                    Log.e("handleCancel", userid);
                }
            });
            task.b(20 * 1000);
            task.c(2);
            task.b();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver in onCreate, so the receiver stays registered for
        // the service's whole life.
        RedioDownLoadService.this.unregisterReceiver(receiver);
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A startDownLoader broadcast reaches downloadFile without the updateProgress
            // broadcast that onStartCommand sends.
            if (intent.getAction().equals("startDownLoader")) {
                String fileid = intent.getStringExtra("fileid");
                downloadFile(fileid);
            }
        }

    }


}
