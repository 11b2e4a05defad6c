/*
 * Response holder whose result is a plain string next to the result code.
 */
package com.evvizo.tiku.model;

public class Result {

    private String resultcode;
    private String result;

    public String getResultcode() {
        return resultcode;
    }

    public String getResult() {
        return result;
    }
}
