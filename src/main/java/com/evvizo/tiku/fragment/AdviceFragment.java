package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class AdviceFragment extends BaseFragment {
}
