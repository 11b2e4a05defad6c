package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class MyDataFragment extends BaseFragment {
}
