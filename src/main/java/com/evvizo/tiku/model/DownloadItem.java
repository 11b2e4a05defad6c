/*
 * Plain holder for one downloadable entry: a URL, a display name, a numeric status, and a file
 * name that is taken from the URL and has no setter of its own.
 */
package com.evvizo.tiku.model;

public class DownloadItem{
    private String url;
    private String name;
    private String fileName;
    private int status;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // fileName keeps the last slash, so a URL ending in /files/a.apk gives /a.apk.
        int index = this.url.lastIndexOf("/");
        fileName = url.substring(index);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
