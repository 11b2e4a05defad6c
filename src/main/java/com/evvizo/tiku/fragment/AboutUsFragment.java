package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class AboutUsFragment extends BaseFragment {
}
