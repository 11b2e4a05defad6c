/*
 * Hosts a TopAnswerFragment built from the launching intent: the Question serialized under
 * "questions" and the int "que_num", which defaults to 0 when absent. A subclass can override
 * createTopAnswerFragment to change this.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.TopAnswerFragment;
import com.evvizo.tiku.model.Question;

public class TopAnswerActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return createTopAnswerFragment();
    }

    protected TopAnswerFragment createTopAnswerFragment() {
        Question question = (Question) this.getIntent().getSerializableExtra("questions");
        int que_num = getIntent().getIntExtra("que_num",0);
        return TopAnswerFragment.newInstance(question,que_num);
    }
}
