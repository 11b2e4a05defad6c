/*
 * A user's own page built on CommunityFragment. It overrides two hooks: setupTitle puts that
 * user's name and picture above the list, and loadTweets fetches only that user's tweets. All
 * three values come from the arguments that newInstance stores.
 */
package com.evvizo.tiku.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.WeiBoResult;
import com.evvizo.tiku.until.VolleyUility;
import com.evvizo.tiku.widget.CircleImageView;

/**
 * A user's page: the user's name and picture above the user's tweets (getUserTweets), listed
 * like the community.
 */
public class PersonalWeiBoFragment extends CommunityFragment {

    /**
     * @param personalinfo 用户昵称
     * @param userinfo     用户头像地址
     * @param username     用户名
     */
    public static PersonalWeiBoFragment newInstance(String personalinfo, String userinfo, String username) {
        PersonalWeiBoFragment fragment = new PersonalWeiBoFragment();
        Bundle args = new Bundle();
        args.putString("personalinfo", personalinfo);
        args.putString("userinfo", userinfo);
        args.putString("username", username);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupTitle(View rootView) {
        String name = getArguments().getString("personalinfo");
        setupToolbar(rootView, name + "的主页", R.id.toolbar);
        // The user_info block appears only on this page, so it is made visible here.
        rootView.findViewById(R.id.user_info).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.user_name)).setText(name);
        String headerUrl = getArguments().getString("userinfo");
        // Without a picture address the layout's default picture stays.
        if (headerUrl != null) {
            CircleImageView header = (CircleImageView) rootView.findViewById(R.id.user_header);
            header.setTag(headerUrl);
            TiKu.getInstance().getImageLoader().get(headerUrl, VolleyUility.getTagImageListener(header));
        }
    }

    @Override
    protected void loadTweets(String start, Response.Listener<WeiBoResult> listener) {
        // Uses the token that saveLogin placed in Constant.TOKENS and the PAGE_SIZE inherited from
        // CommunityFragment; start is the position the base class passes in.
        AppEnvironment.getInstance().getSession().getUserTweets(start, Constant.TOKENS, PAGE_SIZE,
                getArguments().getString("username"), listener, errorListener, errorCallback);
    }
}
