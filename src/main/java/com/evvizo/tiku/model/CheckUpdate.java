/*
 * Parsed version-check answer with getters only: a string resultcode, the server's versioncode as
 * an int, the apkUrl and a content string.
 */
package com.evvizo.tiku.model;

/**
 * 版本检测结果：服务器上的最新版本号和安装包地址
 */
public class CheckUpdate {

    private String resultcode;
    private int versioncode;
    private String apkUrl;
    private String content;

    public String getResultcode() {
        return resultcode;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getContent() {
        return content;
    }
}
