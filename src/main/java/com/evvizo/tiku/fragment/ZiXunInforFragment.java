package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class ZiXunInforFragment extends BaseFragment {
}
