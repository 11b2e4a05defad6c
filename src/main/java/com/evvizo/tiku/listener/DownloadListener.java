package com.evvizo.tiku.listener;

/**
 * Handed to DownloadAdapter by the screen that lists the downloads; the adapter keeps it for
 * that screen.
 */
public interface DownloadListener {
}
