/*
 * Parsed answer whose resultcode is an int, unlike the string codes of the other result classes
 * here.
 */
package com.evvizo.tiku.model;

public class CodeResult {

    private int resultcode;
    private String result;

    public int getResultcode() {
        return resultcode;
    }

    public String getResult() {
        return result;
    }
}
