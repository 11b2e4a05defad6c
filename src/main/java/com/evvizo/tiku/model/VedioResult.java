/*
 * Response holder whose result wraps the list of FileSet in the nested VideoUrl, so callers read
 * getResult().getFileSet().
 */
package com.evvizo.tiku.model;

import java.util.List;

public class VedioResult {

    private String resultcode;
    private VideoUrl result;

    public String getResultcode() {
        return resultcode;
    }

    public VideoUrl getResult() {
        return result;
    }

    /**
     * 视频的文件集合
     */
    public static class VideoUrl {
        private List<FileSet> fileSet;

        public List<FileSet> getFileSet() {
            return fileSet;
        }
    }
}
