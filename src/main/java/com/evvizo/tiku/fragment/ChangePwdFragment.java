/*
 * Plugs into RegisterFragment through its createView and submit hooks. It supplies its own layout
 * with the toolbar title 重置密码. It sends phone, new password and code to the session's
 * replacePassword.
 */
package com.evvizo.tiku.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;

/**
 * Resets the password of a phone number with the verify code the server sends; success returns
 * to the page that opened it (login or settings).
 */
public class ChangePwdFragment extends RegisterFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_change_pwd, container, false);
        setupToolbar(view, "重置密码", R.id.toolbar);
        return view;
    }

    @Override
    protected void submit(String phone, String password, String code) {
        // The answer goes to the submitListener defined in RegisterFragment, while failures go to
        // BaseFragment's errorListener and errorCallback.
        AppEnvironment.getInstance().getSession().replacePassword(phone, password, code, submitListener, errorListener, errorCallback);
    }
}
