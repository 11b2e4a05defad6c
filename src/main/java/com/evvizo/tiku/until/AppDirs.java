/*
 * Resolves the app's storage folders. getDownloadDir builds on getRootDir, so downloads go to
 * external storage when it is mounted and to internal storage otherwise.
 */
package com.evvizo.tiku.until;

import android.content.Context;

import java.io.File;

/**
 * 应用的文件目录
 */
public class AppDirs {

    /**
     * The app's own external files folder, or its internal one when no external storage is
     * mounted.
     */
    public static File getRootDir(Context context) {
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    /**
     * "<root>/downloads", made when missing.
     */
    public static File getDownloadDir(Context context) {
        File dir = new File(getRootDir(context), "downloads");
        // mkdirs does nothing when the folder already exists, so it is safe to call on every call
        // of this method.
        dir.mkdirs();
        return dir;
    }
}
