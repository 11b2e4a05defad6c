package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class LoginFragment extends BaseFragment {
}
