/*
 * Shows the user's name and picture and a list of entries that open the profile, settings, video
 * and info screens. Every entry id in onCreateView shares the single onClick, which switches on
 * the view id. onResume reloads name and picture from the prefs each time the tab is shown. The
 * update entry asks the session's checkUpdate about the build's version code and can hand a
 * download to DownLoadService. The logout entry only sends a broadcast.
 */
package com.evvizo.tiku.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.evvizo.tiku.AppBuildConfig;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.activity.AboutUsActivity;
import com.evvizo.tiku.activity.AdviceActivity;
import com.evvizo.tiku.activity.ChangePwdActivity;
import com.evvizo.tiku.activity.MyDataActivity;
import com.evvizo.tiku.activity.PersonSetActivity;
import com.evvizo.tiku.activity.SetNickActivity;
import com.evvizo.tiku.activity.VedioLoadedActivity;
import com.evvizo.tiku.activity.VedioLoadingActivity;
import com.evvizo.tiku.activity.VideoLoadActivity;
import com.evvizo.tiku.model.CheckUpdate;
import com.evvizo.tiku.service.DownLoadService;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.until.ToastUtil;
import com.evvizo.tiku.until.VolleyUility;
import com.evvizo.tiku.widget.CircleImageView;

/**
 * Tab five: the user's name and picture (prefs "name", "header_url"), the entries to the
 * settings screens, the update check and logout.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView headerImage;
    private TextView nameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        ((TextView) rootView.findViewById(R.id.tv_toolbar)).setText(R.string.set);
        headerImage = (CircleImageView) rootView.findViewById(R.id.iv_header);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        // Each id here needs a matching case in onClick; an id listed here without a case falls to
        // default and does nothing.
        int[] entries = {R.id.tv_my_data, R.id.tv_set_nick, R.id.tv_person_set, R.id.tv_change_pwd, R.id.tv_video_load,
                R.id.tv_loading, R.id.tv_loaded, R.id.tv_advice, R.id.tv_about, R.id.tv_update, R.id.tv_logout};
        for (int id : entries) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    /**
     * Reads the profile again on every return, so edits made in MyData and SetNick show here.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrefsManager prefs = PrefsManager.getInstance();
        nameView.setText(prefs.getString("name"));
        String headerUrl = prefs.getString("header_url");
        // With no stored address the picture keeps whatever it showed before.
        if (!headerUrl.equals("")) {
            headerImage.setTag(headerUrl);
            TiKu.getInstance().getImageLoader().get(headerUrl, VolleyUility.getTagImageListener(headerImage));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_my_data:
                startActivity(new Intent(getActivity(), MyDataActivity.class));
                break;
            case R.id.tv_set_nick:
                startActivity(new Intent(getActivity(), SetNickActivity.class));
                break;
            case R.id.tv_person_set:
                startActivity(new Intent(getActivity(), PersonSetActivity.class));
                break;
            case R.id.tv_change_pwd:
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.tv_video_load:
                startActivity(new Intent(getActivity(), VideoLoadActivity.class));
                break;
            case R.id.tv_loading:
                startActivity(new Intent(getActivity(), VedioLoadingActivity.class));
                break;
            case R.id.tv_loaded:
                startActivity(new Intent(getActivity(), VedioLoadedActivity.class));
                break;
            case R.id.tv_advice:
                startActivity(new Intent(getActivity(), AdviceActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.tv_update:
                checkUpdate();
                break;
            case R.id.tv_logout:
                // MainActivity 的广播接收者退出登录
                Intent intent = new Intent();
                // Logout depends entirely on a receiver registered for this exact action string;
                // nothing is cleared here.
                intent.setAction("action_demo_delete2");
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * A newer versioncode asks to download it with DownLoadService; otherwise says it is up to
     * date.
     */
    private void checkUpdate() {
        // resultMessage is cleared before each request, so a message left from an earlier call is
        // not read for this one.
        resultMessage = "";
        Response.Listener<CheckUpdate> listener = new Response.Listener<CheckUpdate>() {
            @Override
            public void onResponse(final CheckUpdate checkUpdate) {
                // Non-"200" answers end here with no message, as do answers that arrive after the
                // fragment has been detached.
                if (getActivity() == null || !checkUpdate.getResultcode().equals("200")) {
                    return;
                }
                // Example: a server versioncode of 12 against a build of 11 shows the dialog; 11
                // or lower shows the up-to-date toast.
                if (checkUpdate.getVersioncode() > AppBuildConfig.VERSION_CODE) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("发现新版本")
                            .setMessage(checkUpdate.getContent())
                            .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The download runs in a service, so it goes on after the
                                    // dialog closes; the APK address is passed as the APK_URL
                                    // extra.
                                    Intent intent = new Intent(getActivity(), DownLoadService.class);
                                    intent.putExtra(DownLoadService.APK_URL, checkUpdate.getApkUrl());
                                    getActivity().startService(intent);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
                } else {
                    ToastUtil.showToast(getActivity(), "已是最新版本");
                }
            }
        };
        // The build's version code goes along with the request.
        AppEnvironment.getInstance().getSession().checkUpdate(AppBuildConfig.VERSION_CODE, listener, errorListener, errorCallback);
    }
}
