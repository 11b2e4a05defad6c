/*
 * Serializable post whose nested User and WeiBoComment objects are also Serializable, so the post,
 * its author and its comments serialize together.
 */
package com.evvizo.tiku.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一条微博：作者、正文、图片、顶踩数和评论
 */
public class WeiBoStatus implements Serializable {

    private String id;
    private String text;
    private String date;
    private User user;
    private List<String> pic_urls;
    /**
     * attitudes and downs are the only fields with setters, so these two counts can be changed
     * locally while every other field stays as received.
     */
    private int attitudes;
    private int downs;
    private List<WeiBoComment> comments;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public User getUser() {
        return user;
    }

    public List<String> getPic_urls() {
        return pic_urls;
    }

    public int getAttitudes() {
        return attitudes;
    }

    public void setAttitudes(int attitudes) {
        this.attitudes = attitudes;
    }

    public int getDowns() {
        return downs;
    }

    public void setDowns(int downs) {
        this.downs = downs;
    }

    public List<WeiBoComment> getComments() {
        return comments;
    }
}
