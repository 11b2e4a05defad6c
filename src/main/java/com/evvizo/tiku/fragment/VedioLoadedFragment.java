package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class VedioLoadedFragment extends BaseFragment {
}
