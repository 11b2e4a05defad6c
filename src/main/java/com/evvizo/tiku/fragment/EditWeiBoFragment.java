/*
 * Writes either a comment on the tweet passed as "id" or a new tweet, chosen by the "tag"
 * argument. The toolbar's page-count view becomes the 发送 button. For a new tweet only, pictures
 * are picked in AlbumActivity, which the activity starts with request code 1, and the chosen paths
 * come back through onActivityResult. They are kept in images without duplicates and shown as
 * thumbnails. send refuses text that is empty once trimmed. Otherwise it calls commentTweet with
 * Constant.TOKENS or sendTweet with Constant.USERNAME and the images. A "200" reply closes the
 * screen with RESULT_OK, and any other code goes to handleRefusal.
 */
package com.evvizo.tiku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.AlbumActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes a comment on tweet "id" (tag TAG_COMMENT, commentTweet) or a new tweet (tag TAG_WEIBO)
 * with pictures picked in AlbumActivity (sendTweet, multipart). An empty text is refused. On
 * success the screen closes with RESULT_OK.
 */
public class EditWeiBoFragment extends BaseFragment {

    public static final String TAG_COMMENT = "comment";
    public static final String TAG_WEIBO = "weibo";

    private EditText editText;
    private LinearLayout pics;
    /**
     * Picked file paths, in the order they were first picked. All of them are sent with a new
     * tweet, and they stay unused for a comment.
     */
    private ArrayList<String> images = new ArrayList<String>();

    public static EditWeiBoFragment newInstance(String tag, String id) {
        EditWeiBoFragment fragment = new EditWeiBoFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isComment() {
        // Any tag other than "comment" is treated as a new tweet.
        return TAG_COMMENT.equals(getArguments().getString("tag"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_weibo, container, false);
        setupToolbar(rootView, isComment() ? "发表评论" : "发微博", R.id.toolbar);
        getPageCountView().setText("发送");
        getPageCountView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        editText = (EditText) rootView.findViewById(R.id.edit);
        pics = (LinearLayout) rootView.findViewById(R.id.pics);
        View addPicture = rootView.findViewById(R.id.add_pic);
        if (!isComment()) {
            addPicture.setVisibility(View.VISIBLE);
            addPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 由 Activity 发起，结果由 EditWeiBoActivity 原样转给本页
                    getActivity().startActivityForResult(new Intent(getActivity(), AlbumActivity.class), 1);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished album pick with data is used. A cancelled pick leaves images and the
        // thumbnails unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            for (String path : data.getStringArrayListExtra(AlbumFragment.EXTRA_IMAGES)) {
                // A path picked a second time is skipped, so no picture is uploaded twice or shown
                // twice.
                if (!images.contains(path)) {
                    images.add(path);
                    ImageView imageView = new ImageView(getActivity());
                    // Thumbnails are 64dp squares turned into pixels. The right margin of 8 is set
                    // in raw pixels.
                    int size = ActivityLogger.dpToPx(getActivity(), 64);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.setMargins(0, 0, 8, 0);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A file that can't be loaded shows the error drawable and stays in images.
                    Glide.with(this).load(new File(path)).error(R.drawable.error).into(imageView);
                    pics.addView(imageView, params);
                }
            }
        }
    }

    private void send() {
        String text = editText.getText().toString().trim();
        // The text is trimmed first, so text made only of spaces is also refused and no request is
        // sent.
        if (text.equals("")) {
            ToastUtil.showToast(getActivity(), "内容不能为空");
            return;
        }
        Response.Listener<Result> listener = new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                // A reply that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                if ("200".equals(result.getResultcode())) {
                    ToastUtil.showToast(getActivity(), isComment() ? "评论成功" : "发布成功");
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    handleRefusal(result);
                }
            }
        };
        // Comments are sent with the stored token, new tweets with the username.
        if (isComment()) {
            AppEnvironment.getInstance().getSession().commentTweet(getArguments().getString("id"), Constant.TOKENS, text,
                    listener, errorListener, errorCallback);
        } else {
            AppEnvironment.getInstance().getSession().sendTweet(text, Constant.USERNAME, "", images,
                    listener, errorListener, errorCallback);
        }
    }
}
