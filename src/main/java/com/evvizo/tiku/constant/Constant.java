/*
 * Holds mutable public static fields that screens read and write directly instead of passing
 * values to each other. Nothing here synchronizes access or saves the values, so they last only as
 * long as the process and begin again from these initial values.
 */
package com.evvizo.tiku.constant;

import android.content.Context;

import com.evvizo.tiku.model.Download;
import com.evvizo.tiku.model.VideoDirec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state shared between screens: the login session, the device id, the scanned
 * activation values, the video categories and the CC download records.
 */
public class Constant {

    /**
     * Being static, whatever is assigned here stays reachable from every screen for the whole
     * process.
     */
    public static Context Global_Context;

    /**
     * 登录后服务器返回的token，退出或失效时清空
     */
    public static String TOKENS = "";
    public static String USERNAME = "";
    /**
     * 设备标识（ANDROID_ID），登录和设备验证时发送
     */
    public static String Udid = "";

    /**
     * 二维码扫描得到的激活参数
     */
    public static String code = "";
    public static String date = "";
    public static String safe = "";

    public static int PAGES = 0;
    public static String TYPE = "";
    /**
     * 当前答题目录在 ActivityLogger.loggers 中的下标
     */
    public static int indexs = 0;
    public static int isOpend = 0;
    /**
     * -1 asks before a question-bank update is applied, 1 applies it, 0 skips it.
     */
    public static int isUpdate = -1;
    public static int port = 0;

    /**
     * Starts empty and is shared, so every reader sees the same list instance.
     */
    public static List<VideoDirec> videoDirecs = new ArrayList<VideoDirec>();

    /**
     * 正在下载和已下载的视频记录，以视频id为键
     */
    public static Map<String, Download> downloads = new HashMap<String, Download>();
    public static Map<String, Download> downloaded = new HashMap<String, Download>();
}
