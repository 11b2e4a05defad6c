/*
 * Parsed refusal answer. The getter is spelled getResultCode with a capital C, while the field is
 * resultcode.
 */
package com.evvizo.tiku.model;

/**
 * 服务器拒绝请求时的应答：错误码和提示
 */
public class ErrorResult {

    private String resultcode;
    private String result;

    public String getResultCode() {
        return resultcode;
    }

    public String getResult() {
        return result;
    }
}
