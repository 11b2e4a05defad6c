/*
 * Parsed login answer: a string resultcode and the User it returns.
 */
package com.evvizo.tiku.model;

public class LoginResult {

    private String resultcode;
    private User result;

    public String getResultcode() {
        return resultcode;
    }

    public User getResult() {
        return result;
    }
}
