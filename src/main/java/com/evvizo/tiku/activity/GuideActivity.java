/*
 * Shows a new GuideFragment as its only content; buildFragment can be overridden to supply another
 * GuideFragment.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.GuideFragment;

public class GuideActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return buildFragment();
    }

    protected GuideFragment buildFragment() {
        return new GuideFragment();
    }
}
