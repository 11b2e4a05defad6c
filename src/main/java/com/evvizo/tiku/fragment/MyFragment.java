package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class MyFragment extends BaseFragment {
}
