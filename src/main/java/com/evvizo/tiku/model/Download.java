/*
 * A plain download record with getters and setters. Its id is the key used in Constant.downloads
 * and Constant.downloaded, and it is what the download screens compare with the "videoId"
 * broadcast extra. The status codes of the class comment are kept as a plain int in vediostatus.
 */
package com.evvizo.tiku.model;

/**
 * CC 视频下载记录：vediostatus 200 下载中，300 暂停，400 完成
 */
public class Download {

    private String id;
    private long start;
    private long end;
    private long time;
    private String filename;
    private int vediostatus;
    private String username;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getVediostatus() {
        return vediostatus;
    }

    public void setVediostatus(int vediostatus) {
        this.vediostatus = vediostatus;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
