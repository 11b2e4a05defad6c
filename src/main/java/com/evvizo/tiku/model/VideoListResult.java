/*
 * Response holder with a result code and a list of VideoList entries.
 */
package com.evvizo.tiku.model;

import java.util.List;

public class VideoListResult {

    private String resultcode;
    private List<VideoList> result;

    public String getResultcode() {
        return resultcode;
    }

    public List<VideoList> getResult() {
        return result;
    }
}
