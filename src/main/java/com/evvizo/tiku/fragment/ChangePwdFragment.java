package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class ChangePwdFragment extends BaseFragment {
}
