package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class AlbumFragment extends BaseFragment {
}
