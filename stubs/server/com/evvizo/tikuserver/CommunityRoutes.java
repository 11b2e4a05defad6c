package com.evvizo.tikuserver;

/**
 * 社区：tweet, send_tweet, comment_tweet, attitudes_tweet, rmtweet, user_tweet.
 */
class CommunityRoutes {

    static void register(TikuServer server) {
    }
}
