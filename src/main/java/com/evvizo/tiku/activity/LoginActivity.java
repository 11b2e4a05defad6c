/*
 * Shows a new LoginFragment as its only content; buildFragment can be overridden to supply another
 * LoginFragment.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.LoginFragment;

public class LoginActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return buildFragment();
    }

    protected LoginFragment buildFragment() {
        return new LoginFragment();
    }

}
