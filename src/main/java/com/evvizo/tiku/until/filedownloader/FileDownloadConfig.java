/*
 * An immutable settings object built through Builder. FileDownloader reads its package-private
 * fields once init has been called.
 */
package com.evvizo.tiku.until.filedownloader;

import android.content.Context;

/**
 * 下载器配置：保存目录、同时下载的线程数、失败重试次数和连接超时(毫秒)
 */
public class FileDownloadConfig {

    final String downloadDirectory;
    final int threadCount;
    final int retryCount;
    final int timeout;

    private FileDownloadConfig(Builder builder) {
        downloadDirectory = builder.downloadDirectory;
        threadCount = builder.threadCount;
        retryCount = builder.retryCount;
        timeout = builder.timeout;
    }

    public static class Builder {
        private String downloadDirectory;
        /**
         * Defaults: one worker thread, no retries (a single attempt), and 10000 ms, which
         * FileDownloader uses for both the connect and the read timeout.
         */
        private int threadCount = 1;
        private int retryCount = 0;
        private int timeout = 10000;

        public Builder(Context context) {
            // Starts at the app's internal files folder until setDownloadDirectory replaces it.
            downloadDirectory = context.getFilesDir().getPath();
        }

        public Builder setDownloadDirectory(String downloadDirectory) {
            this.downloadDirectory = downloadDirectory;
            return this;
        }

        /**
         * Becomes the size of the fixed thread pool. It must be at least 1, or Executors cannot
         * create the pool.
         */
        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        /**
         * Counts retries after the first attempt: 2 gives three attempts in all.
         */
        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public FileDownloadConfig build() {
            return new FileDownloadConfig(this);
        }
    }
}
