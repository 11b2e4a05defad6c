package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class PersonSetFragment extends BaseFragment {
}
