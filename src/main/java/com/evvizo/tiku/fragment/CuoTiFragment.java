package com.evvizo.tiku.fragment;

/**
 * TODO skeleton
 */
public class CuoTiFragment extends BaseFragment {

    public static CuoTiFragment newInstance(String selectFragment) {
        return new CuoTiFragment();
    }
}
