package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class SetNickFragment extends BaseFragment {
}
