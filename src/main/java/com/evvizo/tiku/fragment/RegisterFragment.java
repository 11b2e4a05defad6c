package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class RegisterFragment extends BaseFragment {
}
