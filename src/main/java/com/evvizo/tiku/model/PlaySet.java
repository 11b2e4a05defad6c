/*
 * One play variant with a url and the int vwidth, Serializable as part of FileSet.
 */
package com.evvizo.tiku.model;

import java.io.Serializable;

public class PlaySet implements Serializable {

    private String url;
    private int vwidth;

    public String getUrl() {
        return url;
    }

    public int getVwidth() {
        return vwidth;
    }
}
