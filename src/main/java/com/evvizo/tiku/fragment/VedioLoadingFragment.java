package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class VedioLoadingFragment extends BaseFragment {
}
