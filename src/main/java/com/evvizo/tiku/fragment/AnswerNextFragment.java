package com.evvizo.tiku.fragment;

import com.evvizo.tiku.model.Question;

/**
 * TODO skeleton
 */
public class AnswerNextFragment extends BaseFragment {

    public static AnswerNextFragment newInstance(Question questions, int queNum, Question readContent, String parentName) {
        return new AnswerNextFragment();
    }
}
