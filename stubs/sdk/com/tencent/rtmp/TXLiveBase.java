package com.tencent.rtmp;

/**
 * Stand-in for the Tencent live SDK's base object; the app only routes the SDK's log output to
 * its listener. There is no live streaming engine here, so nothing is logged through it.
 */
public class TXLiveBase {

    private static final TXLiveBase instance = new TXLiveBase();

    public ITXLiveBaseListener listener;

    public static TXLiveBase getInstance() {
        return instance;
    }
}
