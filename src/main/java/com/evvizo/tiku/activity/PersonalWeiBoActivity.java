/*
 * Hosts a PersonalWeiBoFragment built from the "personalinfo", "userinfo" and "username" string
 * extras of the launching intent; an absent extra reaches the fragment as null.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.PersonalWeiBoFragment;

public class PersonalWeiBoActivity extends BaseFragmentActivity{
    @Override
    protected Fragment createFragment() {
        String personalinfo = getIntent().getStringExtra("personalinfo");
        String userinfo = getIntent().getStringExtra("userinfo");
        String username = getIntent().getStringExtra("username");
        return PersonalWeiBoFragment.newInstance(personalinfo,userinfo, username);
    }
}
