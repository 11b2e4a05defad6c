/*
 * Shows a new MyDataFragment as its only content; buildFragment can be overridden to supply
 * another MyDataFragment.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.MyDataFragment;

public class MyDataActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return buildFragment();
    }

    protected MyDataFragment buildFragment() {
        return new MyDataFragment();
    }
}
