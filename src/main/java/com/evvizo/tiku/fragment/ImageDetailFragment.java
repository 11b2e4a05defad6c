package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class ImageDetailFragment extends BaseFragment {

    public static ImageDetailFragment newInstance(String url) {
        return new ImageDetailFragment();
    }
}
