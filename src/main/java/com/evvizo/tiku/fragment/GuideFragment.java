/*
 * Start screen. It reads the device's ANDROID_ID into Constant.Udid and starts loading the video
 * categories. The enter button opens MainActivity when a login flag is stored, and LoginActivity
 * otherwise. The categories arrive by themselves in Constant.videoDirecs, whether or not this
 * screen is still open.
 */
package com.evvizo.tiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.LoginActivity;
import com.evvizo.tiku.activity.MainActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.VideoDirecResult;
import com.evvizo.tiku.until.PrefsManager;

/**
 * Start page. Records the device id, loads the video categories into Constant.videoDirecs, and
 * its enter button opens the home screen when a login is stored, else the login screen.
 */
public class GuideFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        Constant.Udid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        AppEnvironment.getInstance().getSession().getVideoDirectories(listener, errorListener, errorCallback);
        view.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
        return view;
    }

    /**
     * 已登录时恢复token和用户名并进入主页，否则进入登录页
     */
    private void enter() {
        PrefsManager prefs = PrefsManager.getInstance();
        Intent intent;
        // Only the stored value "1" counts as logged in. The token and username are copied into
        // Constant before the home screen starts, so it can use them at once.
        if (prefs.getString("login_id").equals("1")) {
            Constant.TOKENS = prefs.getString("token");
            Constant.USERNAME = prefs.getString("username");
            intent = new Intent(getActivity(), MainActivity.class);
        } else {
            intent = new Intent(getActivity(), LoginActivity.class);
        }
        startActivity(intent);
        // The guide page is closed, so going back doesn't return to it.
        getActivity().finish();
    }

    /**
     * The categories are kept even when the page has already closed.
     */
    private Response.Listener<VideoDirecResult> listener = new Response.Listener<VideoDirecResult>() {
        @Override
        public void onResponse(VideoDirecResult result) {
            // A reply without a "200" code or without a result leaves any categories set earlier
            // as they were.
            if ("200".equals(result.getResultcode()) && result.getResult() != null) {
                Constant.videoDirecs = result.getResult();
            }
        }
    };
}
