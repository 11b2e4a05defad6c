/*
 * Maps a video id to <download dir>/<id>.mp4 through AppDirs, using Constant.Global_Context, which
 * must be set first. Deleting a missing file does nothing.
 */
package com.evvizo.tiku.until;

import com.evvizo.tiku.constant.Constant;

import java.io.File;

/**
 * CC 视频下载文件：每个视频 id 对应下载目录中的 "<id>.mp4"
 */
public class DownloadFileUtil {

    public static File getVideoFile(String fileid) {
        return new File(AppDirs.getDownloadDir(Constant.Global_Context), fileid + ".mp4");
    }

    public static void deleteFile(String id) {
        getVideoFile(id).delete();
    }
}
