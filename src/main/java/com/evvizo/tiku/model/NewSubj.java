/*
 * Splits questions into five lists, type1 to type5, as used for ChangeResult's beforetype and
 * nexttype. Each list stays null unless the parser fills it.
 */
package com.evvizo.tiku.model;

import java.util.List;

public class NewSubj {

    private List<Question> type1;
    private List<Question> type2;
    private List<Question> type3;
    private List<Question> type4;
    private List<Question> type5;

    public List<Question> getType1() {
        return type1;
    }

    public List<Question> getType2() {
        return type2;
    }

    public List<Question> getType3() {
        return type3;
    }

    public List<Question> getType4() {
        return type4;
    }

    public List<Question> getType5() {
        return type5;
    }
}
