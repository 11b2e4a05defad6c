package com.tencent.rtmp;

/**
 * Stand-in for the Tencent live SDK's pusher; the app only asks for the SDK version.
 */
public class TXLivePusher {

    /**
     * Always gives the fixed text "stub" here, where the Tencent live SDK gives its own version.
     */
    public static String getSDKVersion() {
        return "stub";
    }
}
