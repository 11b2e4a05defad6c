/*
 * Serializable comment holding its text, a date string and its author as a nested User, so it
 * serializes together with the WeiBoStatus that lists it.
 */
package com.evvizo.tiku.model;

import java.io.Serializable;

public class WeiBoComment implements Serializable {

    private String content;
    private String date;
    private User user;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public User getUser() {
        return user;
    }
}
