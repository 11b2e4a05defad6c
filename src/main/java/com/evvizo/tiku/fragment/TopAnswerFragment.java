package com.evvizo.tiku.fragment;

import com.evvizo.tiku.model.Question;

/**
 * TODO skeleton
 */
public class TopAnswerFragment extends BaseFragment {

    public static TopAnswerFragment newInstance(Question question, int queNum) {
        return new TopAnswerFragment();
    }
}
