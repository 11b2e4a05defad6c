/*
 * One question record, Serializable so TopAnswerFragment can pass it through a Bundle. It has two
 * long keys, identifier and id. The eight option fields a to h are optional; TopAnswerFragment
 * shows only the non-null, non-empty ones, each under the letter of its slot. A question can nest
 * further Question objects in subjs.
 */
package com.evvizo.tiku.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一道题目；阅读题(type 5)的小题在 subjs 中，小题 id 以阅读题 id 开头
 */
public class Question implements Serializable {

    private long identifier;
    private long id;
    private String subject;
    private String answer;
    private String analysis;
    /**
     * type is a string, so a code such as the 5 of the class comment is stored and compared as
     * text, not as a number.
     */
    private String type;
    private String content_type;
    /**
     * The options are eight separate fields rather than an array. Code that walks them, as
     * TopAnswerFragment does, builds its own array in A-to-H order.
     */
    private String a;
    private String b;
    private String c;
    private String d;
    private String e;
    private String f;
    private String g;
    private String h;
    /**
     * Unlike the string update_date of Directory, this one is a long.
     */
    private long update_date;
    private int frequency;
    private float accuracy;
    private String parentAbb;
    /**
     * The only field without a setter: it is filled by the parser or stays null, for example on a
     * question that nests no others.
     */
    private List<Question> subjs;

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    public long getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(long update_date) {
        this.update_date = update_date;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getParentAbb() {
        return parentAbb;
    }

    public void setParentAbb(String parentAbb) {
        this.parentAbb = parentAbb;
    }

    public List<Question> getSubjs() {
        return subjs;
    }
}
