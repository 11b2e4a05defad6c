/*
 * Parsed news answer: a string resultcode and a list of News items.
 */
package com.evvizo.tiku.model;

import java.util.List;

public class NewsResult {

    private String resultcode;
    private List<News> result;

    public String getResultcode() {
        return resultcode;
    }

    public List<News> getResult() {
        return result;
    }

    /**
     * 一条资讯
     */
    public static class News {
        private String id;
        private String title;
        private String date;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getUrl() {
            return url;
        }
    }
}
