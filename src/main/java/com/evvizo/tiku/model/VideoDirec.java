/*
 * Serializable category node whose subclass list holds nodes of its own type, so a list of them
 * forms a tree of any depth.
 */
package com.evvizo.tiku.model;

import java.io.Serializable;
import java.util.List;

/**
 * 视频分类，subclass 为下级分类
 */
public class VideoDirec implements Serializable {

    private String id;
    private String name;
    private String level;
    private List<VideoDirec> subclass;
    private String file_num;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * name and level have setters, so callers can build or relabel nodes locally. level has no
     * getter in this class.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public List<VideoDirec> getSubclass() {
        return subclass;
    }

    public void setSubclass(List<VideoDirec> subclass) {
        this.subclass = subclass;
    }

    public String getFile_num() {
        return file_num;
    }
}
