package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class CommunityFragment extends BaseFragment {
}
