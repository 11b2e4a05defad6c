package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class XiTiFragment extends BaseFragment {
}
