/*
 * Shows a new AdviceFragment as its only content; createFragment delegates to buildFragment, which
 * a subclass can override to return another AdviceFragment.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.AdviceFragment;

public class AdviceActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return buildFragment();
    }

    protected AdviceFragment buildFragment() {
        return new AdviceFragment();
    }
}
