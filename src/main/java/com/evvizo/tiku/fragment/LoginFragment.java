/*
 * Logs the user in from the phone and password fields and links to the register and password-reset
 * screens. login checks that both fields are filled, then calls the session's userLogin. The
 * answer goes to the listener field. On "200", saveLogin copies the returned user into the static
 * Constant fields and into PrefsManager, and the home screen opens in place of this one. Other
 * answers show a fixed failure toast.
 */
package com.evvizo.tiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.ChangePwdActivity;
import com.evvizo.tiku.activity.MainActivity;
import com.evvizo.tiku.activity.RegisterActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.LoginResult;
import com.evvizo.tiku.model.User;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.until.ToastUtil;

/**
 * Login with phone number and password. A good answer stores the session and opens the home
 * screen; a refusal shows the server's message. Links to register and to the password reset.
 */
public class LoginFragment extends BaseFragment {

    private EditText usernameEdit, passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        setupToolbar(view, "登录", R.id.toolbar);
        usernameEdit = (EditText) view.findViewById(R.id.et_username);
        passwordEdit = (EditText) view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        view.findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RegisterActivity.class));
            }
        });
        view.findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
            }
        });
        return view;
    }

    private void login() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (username.equals("") || password.equals("")) {
            ToastUtil.showToast(getActivity(), "用户名和密码不能为空");
            return;
        }
        // resultMessage is cleared before each request, so a message left from an earlier call is
        // not read for this one.
        resultMessage = "";
        AppEnvironment.getInstance().getSession().userLogin(username, password, listener, errorListener, errorCallback);
    }

    /**
     * 保存登录状态和用户资料（设置页读取 name 和 header_url，个人资料页读取 age 和 sex）
     */
    public static void saveLogin(User user) {
        // The static Constant fields serve the running process; the prefs below keep the same
        // values across launches.
        Constant.TOKENS = user.getToken();
        Constant.USERNAME = user.getUsername();
        PrefsManager prefs = PrefsManager.getInstance();
        // login_id "1" is stored as the logged-in flag.
        prefs.putString("login_id", "1");
        prefs.putString("token", user.getToken());
        prefs.putString("username", user.getUsername());
        prefs.putString("name", user.getName());
        prefs.putString("header_url", user.getHeader_url());
        prefs.putString("age", user.getAge());
        prefs.putString("sex", user.getSex());
    }

    private Response.Listener<LoginResult> listener = new Response.Listener<LoginResult>() {
        @Override
        public void onResponse(LoginResult result) {
            // The answer can arrive after the fragment has been detached, when getActivity would
            // return null.
            if (!isAdded()) {
                return;
            }
            // The constant is on the left, so a null result code counts as a refusal instead of
            // throwing.
            if ("200".equals(result.getResultcode())) {
                saveLogin(result.getResult());
                startActivity(new Intent(getActivity(), MainActivity.class));
                // Finishing the login screen keeps Back from returning to it after a successful
                // login.
                getActivity().finish();
            } else {
                // Every non-"200" answer gets the same fixed text; the server's own message is not
                // shown.
                ToastUtil.showToast(getActivity(), "登录失败");
            }
        }
    };
}
