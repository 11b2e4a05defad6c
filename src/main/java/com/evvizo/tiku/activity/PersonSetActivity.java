/*
 * Shows a new PersonSetFragment as its only content; buildFragment can be overridden to supply
 * another PersonSetFragment.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.PersonSetFragment;

public class PersonSetActivity extends BaseFragmentActivity{

    @Override
    protected Fragment createFragment() {
        return buildFragment();
    }

    protected PersonSetFragment buildFragment() {
        return new PersonSetFragment();
    }
}
