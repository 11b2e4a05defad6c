/*
 * Response holder with the same shape as QuestionResult: a result code and a list of Question.
 */
package com.evvizo.tiku.model;

import java.util.List;

public class TopCollectResult {

    private String resultcode;
    private List<Question> result;

    public String getResultcode() {
        return resultcode;
    }

    public List<Question> getResult() {
        return result;
    }
}
