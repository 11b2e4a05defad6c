package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class GuideFragment extends BaseFragment {
}
