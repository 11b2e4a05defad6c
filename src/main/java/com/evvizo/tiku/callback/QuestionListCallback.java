/*
 * Reports a loaded question list, or onEmpty when there is none.
 */
package com.evvizo.tiku.callback;

import com.evvizo.tiku.model.Question;

import java.util.List;

public interface QuestionListCallback {
    void onLoaded(List<Question> questions);

    void onEmpty();
}
