/*
 * Reads the question text, a directory, an identifier and a page number from the launching intent
 * and passes them to AnswerFragment.newInstance, whose result the base class adds as the screen's
 * only fragment.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.AnswerFragment;

public class AnswerActivity extends BaseFragmentActivity {
    /**
     * Copied from the intent only inside buildFragment, which runs only when no fragment was
     * restored, so after recreation these stay at their defaults.
     */
    long identifier;
    Long page;
    String directory, question;

	@Override
	protected Fragment createFragment() {
        return buildFragment();
	}

    protected AnswerFragment buildFragment() {
        question = getIntent().getStringExtra("question_data");
        directory = getIntent().getStringExtra("directory");
        identifier = getIntent().getLongExtra("identifier", 0);
        // The long extra is boxed into the Long field; a missing "page" or "identifier" extra
        // gives 0.
        page = getIntent().getLongExtra("page", 0);
        return AnswerFragment.newInstance(question, directory, identifier, page);
    }
}
