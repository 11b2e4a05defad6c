/*
 * One video entry with file id, file name, creation time and image URL, all kept as strings and
 * read only through getters.
 */
package com.evvizo.tiku.model;

public class VideoList {

    private String fileId;
    private String fileName;
    private String createTime;
    private String imageUrl;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
