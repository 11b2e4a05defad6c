package com.evvizo.tikuserver;

/**
 * 资讯和设置：appnews, the version check, and the web pages (app_news/...).
 */
class NewsRoutes {

    static void register(TikuServer server) {
    }
}
