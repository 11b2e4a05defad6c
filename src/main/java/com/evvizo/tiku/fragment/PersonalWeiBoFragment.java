package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class PersonalWeiBoFragment extends BaseFragment {

    public static PersonalWeiBoFragment newInstance(String personalinfo, String userinfo, String username) {
        return new PersonalWeiBoFragment();
    }
}
