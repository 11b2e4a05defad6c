/*
 * Shows a new ChangePwdFragment as its only content; buildFragment can be overridden to supply
 * another ChangePwdFragment.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.ChangePwdFragment;

public class ChangePwdActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return buildFragment();
    }

    protected ChangePwdFragment buildFragment() {
        return new ChangePwdFragment();
    }

}
