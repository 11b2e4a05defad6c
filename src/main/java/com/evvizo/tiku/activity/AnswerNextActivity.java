/*
 * Builds an AnswerNextFragment from two serialized Question extras, a question number and a parent
 * name taken from the launching intent.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.AnswerNextFragment;
import com.evvizo.tiku.model.Question;

public class AnswerNextActivity extends BaseFragmentActivity {

	@Override
	protected Fragment createFragment() {
        return buildFragment();
	}

    protected AnswerNextFragment buildFragment() {
        // A missing "que_num" extra gives 0; missing Question or name extras are passed on as
        // null.
        return AnswerNextFragment.newInstance((Question)getIntent().getSerializableExtra("questions"),
                getIntent().getIntExtra("que_num", 0), (Question) getIntent().getSerializableExtra("read_content"),getIntent().getStringExtra("parentname"));
    }
}
