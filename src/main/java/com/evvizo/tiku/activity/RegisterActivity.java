/*
 * Hosts a new RegisterFragment; createFragment delegates to createRegisterFragment, so a subclass
 * can override that method to supply its own RegisterFragment.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.RegisterFragment;

public class RegisterActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return createRegisterFragment();
    }

    protected RegisterFragment createRegisterFragment() {
        return new RegisterFragment();
    }

}
