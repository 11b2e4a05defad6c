/*
 * Runs a two-step form: one button asks the server to send a verify code to the phone, the other
 * submits phone, password and code. createView and submit are the overridable steps, one choosing
 * the layout and title and the other the server call, while onCreateView keeps the field wiring
 * and checks. A subclass layout must therefore contain the same ids. Both calls reset
 * resultMessage first, and each answer shows the server's result text as a toast.
 */
package com.evvizo.tiku.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.until.ToastUtil;

/**
 * Registers a phone number with the verify code the server sends and a password; success returns
 * to the login screen. ChangePwdFragment reuses the form for the password reset.
 */
public class RegisterFragment extends BaseFragment {

    private EditText phoneEdit, codeEdit, passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A replacement layout from createView must still hold et_phone, et_code, et_password,
        // btn_code and btn_submit, or the lookups below return null.
        View view = createView(inflater, container);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        codeEdit = (EditText) view.findViewById(R.id.et_code);
        passwordEdit = (EditText) view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asking for a code needs only the phone number.
                String phone = phoneEdit.getText().toString().trim();
                if (phone.equals("")) {
                    ToastUtil.showToast(getActivity(), "手机号不能为空");
                    return;
                }
                resultMessage = "";
                AppEnvironment.getInstance().getSession().sendVerifyCode(phone, codeListener, errorListener, errorCallback);
            }
        });
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (phone.equals("") || code.equals("") || password.equals("")) {
                    ToastUtil.showToast(getActivity(), "手机号、验证码和密码不能为空");
                    return;
                }
                resultMessage = "";
                // Argument order here is phone, password, code, which differs from the order the
                // fields are read in.
                submit(phone, password, code);
            }
        });
        return view;
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        setupToolbar(view, "注册", R.id.toolbar);
        return view;
    }

    protected void submit(String phone, String password, String code) {
        // Sends submitListener as the answer handler; the field is protected so an overriding
        // submit can pass it too.
        AppEnvironment.getInstance().getSession().register(phone, password, code, submitListener, errorListener, errorCallback);
    }

    private Response.Listener<Result> codeListener = new Response.Listener<Result>() {
        @Override
        public void onResponse(Result result) {
            if (isAdded()) {
                // The server's text is shown whatever the result code is.
                ToastUtil.showToast(getActivity(), result.getResult());
            }
        }
    };

    /**
     * A refusal parses as Result too, with its code, so anything but "200" is
     * refused; success closes the page.
     */
    protected Response.Listener<Result> submitListener = new Response.Listener<Result>() {
        @Override
        public void onResponse(Result result) {
            if (isAdded()) {
                // The server's text is shown before the code is checked, so a refusal also shows
                // its message and leaves the form open.
                ToastUtil.showToast(getActivity(), result.getResult());
                if ("200".equals(result.getResultcode())) {
                    getActivity().finish();
                }
            }
        }
    };
}
