/*
 * Hosts a new SetNickFragment; createFragment delegates to createSetNickFragment, so a subclass
 * can override that method to supply its own SetNickFragment.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.SetNickFragment;

public class SetNickActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return createSetNickFragment();
    }

    protected SetNickFragment createSetNickFragment() {
        return new SetNickFragment();
    }

}
