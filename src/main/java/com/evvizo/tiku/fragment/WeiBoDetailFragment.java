package com.evvizo.tiku.fragment;

import com.evvizo.tiku.model.WeiBoStatus;

/**
 * TODO skeleton
 */
public class WeiBoDetailFragment extends BaseFragment {

    public static WeiBoDetailFragment newInstance(WeiBoStatus weiBoStatus) {
        return new WeiBoDetailFragment();
    }
}
