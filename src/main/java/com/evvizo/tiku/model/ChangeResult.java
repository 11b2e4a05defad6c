/*
 * Carries a parsed update_subj answer: a status letter, the Question lists update and newsubject,
 * and two NewSubj groupings, beforetype and nexttype. There are only getters, so every field is
 * filled by the parser that builds the object or stays null.
 */
package com.evvizo.tiku.model;

import java.util.List;

/**
 * update_subj 的结果：status n 无变化，u 已更新(update)，d 已删除
 */
public class ChangeResult {

    private String status;
    private List<Question> update;
    private List<Question> newsubject;
    private NewSubj beforetype;
    private NewSubj nexttype;

    public String getStatus() {
        return status;
    }

    public List<Question> getUpdate() {
        return update;
    }

    public List<Question> getNewsubject() {
        return newsubject;
    }

    public NewSubj getBeforetype() {
        return beforetype;
    }

    public NewSubj getNexttype() {
        return nexttype;
    }
}
