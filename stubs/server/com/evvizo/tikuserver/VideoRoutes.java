package com.evvizo.tikuserver;

/**
 * 视频：video, video_directorys, video_list, video_url, cc_video, and the licence stand-ins register_invite_code and verifyequipment (always refused).
 */
class VideoRoutes {

    static void register(TikuServer server) {
    }
}
