/*
 * init fixes the config and starts the pool, startDownload queues a task, and getProgress reads
 * either the finished file or the shared progress map. A URL's map entry lives from queueing until
 * its last attempt ends; after that a finished file reports 100 and a failed one reports 0.
 */
package com.evvizo.tiku.until.filedownloader;

import android.util.Log;

import com.evvizo.tiku.until.ActivityLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files by URL into the configured folder, each under the last part of its URL, on a
 * pool of config.threadCount threads. A file is written as "<name>.tmp" and renamed when complete;
 * a failed attempt is retried up to config.retryCount times.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    /**
     * Set by init, which must come first because every other method reads config or executor.
     */
    private static FileDownloadConfig config;
    private static ExecutorService executor;
    /**
     * Percent done per URL while a download runs.
     */
    private static final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();

    public static void init(FileDownloadConfig downloadConfig) {
        config = downloadConfig;
        new File(config.downloadDirectory).mkdirs();
        // At most threadCount downloads run at once; further ones wait in the pool's queue.
        executor = Executors.newFixedThreadPool(config.threadCount);
    }

    public static void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running downloads and drops queued ones. Any startDownload
            // after this is rejected by the pool.
            executor.shutdownNow();
        }
    }

    public static File getFile(String url) {
        // Only the text after the last '/' names the file: a URL ending in /v/a.mp4 is saved as
        // a.mp4, and any query string stays in the name.
        return new File(config.downloadDirectory, ActivityLogger.getFileName(url));
    }

    /**
     * 100 once the file is complete, the percent done while it downloads, else 0.
     */
    public static int getProgress(String url) {
        // The finished file is checked first because the map entry is removed once the task ends.
        // The .tmp file does not count as finished.
        if (getFile(url).exists()) {
            return 100;
        }
        Integer percent = progress.get(url);
        return percent == null ? 0 : percent;
    }

    public static void startDownload(final String url) {
        // Put before queueing, so a download still waiting in the queue reads 0, the same as one
        // never started.
        progress.put(url, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // attempt runs from 0 to retryCount, giving retryCount + 1 tries. Only an
                // IOException leads to another try; success breaks out at once.
                for (int attempt = 0; attempt <= config.retryCount; attempt++) {
                    try {
                        download(url);
                        break;
                    } catch (IOException e) {
                        Log.e(TAG, url + " attempt " + attempt + ": " + e);
                    }
                }
                progress.remove(url);
            }
        });
    }

    private static void download(String url) throws IOException {
        File target = getFile(url);
        // The temp file sits beside the target, so the rename stays within one folder. A retry
        // truncates it and starts over.
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(config.timeout);
        connection.setReadTimeout(config.timeout);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 counts as a failed attempt.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // done is a long, so done * 100 cannot overflow: 1,250,000 of 5,000,000
                        // bytes gives 25. An unknown length (-1) leaves the value at 0.
                        progress.put(url, (int) (done * 100 / total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The file appears under its final name only when complete, which getProgress relies
            // on to report 100.
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp);
            }
        } finally {
            connection.disconnect();
        }
    }
}
