/*
 * Reports questions grouped in lists under integer keys, or onNoQuestions when no group was found.
 */
package com.evvizo.tiku.callback;

import com.evvizo.tiku.model.Question;

import java.util.List;
import java.util.Map;

public interface QuestionMapCallback {
    void onQuestionsLoaded(Map<Integer, List<Question>> questionMap);

    void onNoQuestions();
}
