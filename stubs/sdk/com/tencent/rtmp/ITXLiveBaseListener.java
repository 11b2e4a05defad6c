package com.tencent.rtmp;

/**
 * Stand-in for the Tencent live SDK's log listener type.
 */
public interface ITXLiveBaseListener {
    void OnLog(int level, String tag, String log);
}
