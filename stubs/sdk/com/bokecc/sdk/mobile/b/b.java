package com.bokecc.sdk.mobile.b;

import com.bokecc.sdk.mobile.exception.DreamwinException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the CC video SDK's download task (obfuscated names as the app calls them). The CC
 * servers can't be had, so it downloads the video's bytes for the video id from the app's
 * replacement server ("<tiku.server>/cc_video?vid=<id>"), continuing a partly written file.
 * b() starts it on its own thread, stop() pauses it, e() cancels it; the listener hears status
 * 200 when it runs, progress while it does, then 400 (finished), or 300 (stopped) from stop()
 * itself, on the caller's thread. Once stopped or cancelled it writes and reports nothing.
 */
public class b {

    private static final String SERVER = System.getProperty("tiku.server", "https://technology.edu-app.example");
    private final File file;
    private final String videoId;
    private final String userId;
    private a_2 listener;
    private int timeout = 10000;
    private int retries;
    private volatile boolean stopped;
    private volatile boolean cancelled;

    /**
     * The apiKey argument is ignored in this stub, while the CC video SDK uses the user id and API
     * key to reach the account's videos.
     */
    public b(File file, String videoId, String userId, String apiKey) {
        this.file = file;
        this.videoId = videoId;
        this.userId = userId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Connect and read timeout in milliseconds.
     */
    public void b(int timeout) {
        this.timeout = timeout;
    }

    /**
     * How often a failed attempt is tried again.
     */
    public void c(int retries) {
        this.retries = retries;
    }

    public void b() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!reports("开始下载", 200)) {
                    return;
                }
                for (int attempt = 0; ; attempt++) {
                    try {
                        download();
                        return;
                    } catch (IOException e) {
                        if (stopped || cancelled) {
                            return;
                        }
                        if (attempt >= retries) {
                            listener.a(new DreamwinException("下载失败: " + e.getMessage()), attempt);
                            return;
                        }
                    }
                }
            }
        }, "cc-download-" + videoId).start();
    }

    public synchronized void stop() {
        stopped = true;
        listener.a("已暂停", 300);
    }

    public synchronized void e() {
        cancelled = true;
        listener.a(userId);
    }

    /**
     * Reports the status unless the task was stopped or cancelled before.
     */
    private synchronized boolean reports(String msg, int status) {
        if (stopped || cancelled) {
            return false;
        }
        listener.a(msg, status);
        return true;
    }

    private void download() throws IOException {
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/cc_video?vid=" + videoId).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty("Range", "bytes=" + done + "-");
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            throw new IOException("HTTP " + code);
        }
        if (code == HttpURLConnection.HTTP_OK) {
            done = 0;
        }
        long total = done + connection.getContentLength();
        InputStream in = connection.getInputStream();
        OutputStream out;
        synchronized (this) {
            if (stopped || cancelled) {
                connection.disconnect();
                return;
            }
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file, done > 0);
        }
        long startTime = System.currentTimeMillis();
        long startDone = done;
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // stop() and e() wait for a chunk that is being written and reported
                synchronized (this) {
                    if (stopped || cancelled) {
                        return;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    long millis = Math.max(1, System.currentTimeMillis() - startTime);
                    listener.a(done, total, (done - startDone) * 1000 / 1024 / millis + "KB/s");
                }
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        reports("下载完成", 400);
    }
}
