/*
 * Response holder with a result code and a list of WeiBoStatus posts.
 */
package com.evvizo.tiku.model;

import java.util.List;

public class WeiBoResult {

    private String resultcode;
    private List<WeiBoStatus> result;

    public String getResultcode() {
        return resultcode;
    }

    public List<WeiBoStatus> getResult() {
        return result;
    }
}
