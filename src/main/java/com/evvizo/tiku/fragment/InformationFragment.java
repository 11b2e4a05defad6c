package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class InformationFragment extends BaseFragment {
}
