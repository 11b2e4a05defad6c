/*
 * A directory row, Serializable so it can travel in a Bundle or Intent, with plain getters and
 * setters. It has two keys. XiTiFragment matches stored and server rows by the long identifier,
 * and parses the string id as a long to look up children. update_date is a string that is compared
 * by equality to decide whether a stored row must be rewritten.
 */
package com.evvizo.tiku.model;

import java.io.Serializable;

/**
 * 题库目录；子目录的 id 以父目录的 id 开头
 */
public class Directory implements Serializable {

    private long identifier;
    private String id;
    private String abbreviate;
    private String name;
    private String subdirlen;
    private String update_date;
    private long num;
    private long ised;

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAbbreviate() {
        return abbreviate;
    }

    public void setAbbreviate(String abbreviate) {
        this.abbreviate = abbreviate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubdirlen() {
        return subdirlen;
    }

    public void setSubdirlen(String subdirlen) {
        this.subdirlen = subdirlen;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public long getIsed() {
        return ised;
    }

    public void setIsed(long ised) {
        this.ised = ised;
    }
}
