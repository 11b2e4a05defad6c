package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class EditWeiBoFragment extends BaseFragment {

    public static EditWeiBoFragment newInstance(String tag, String id) {
        return new EditWeiBoFragment();
    }
}
