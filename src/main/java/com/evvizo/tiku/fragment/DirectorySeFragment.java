package com.evvizo.tiku.fragment;

import java.util.List;

/**
 * TODO skeleton
 */
public class DirectorySeFragment extends BaseFragment {

    public static DirectorySeFragment newInstance(List list, String title) {
        return new DirectorySeFragment();
    }
}
