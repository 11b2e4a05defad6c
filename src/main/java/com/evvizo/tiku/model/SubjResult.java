/*
 * Response holder pairing a result code with a single ChangeResult object as its result.
 */
package com.evvizo.tiku.model;

public class SubjResult {

    private String resultcode;
    private ChangeResult result;

    public String getResultcode() {
        return resultcode;
    }

    public ChangeResult getResult() {
        return result;
    }
}
