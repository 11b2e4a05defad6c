/*
 * Response holder with a result code and the top-level VideoDirec nodes, each of which may carry
 * its own subclass list.
 */
package com.evvizo.tiku.model;

import java.util.List;

public class VideoDirecResult {

    private String resultcode;
    private List<VideoDirec> result;

    public String getResultcode() {
        return resultcode;
    }

    public List<VideoDirec> getResult() {
        return result;
    }
}
