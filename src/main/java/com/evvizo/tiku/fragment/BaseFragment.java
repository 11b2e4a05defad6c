/*
 * Base class for the screens. setupToolbar binds the shared toolbar and keeps its right-hand text
 * for getPageCountView. Failed requests arrive three ways: errorCallback carries server errors,
 * handleRefusal takes refusals that reach a listener, and errorListener carries network errors.
 * The first two store the message and code in resultMessage and resultCode, then post message 1 to
 * resultHandler, which toasts the message, calls onRequestFailed and, for the two expiry codes,
 * calls onLoginExpired. Subclasses override onRequestFailed to stop their spinners.
 */
package com.evvizo.tiku.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.tiku.R;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.ErrorResult;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.request.RequestHelper;
import com.evvizo.tiku.until.ToastUtil;

/**
 * Fragment with the shared toolbar layout: a back arrow (img_back), a title (tv_toolbar) and a
 * text on the right (tv_right) that screens use for a count or an action. It also holds the
 * request error handling the screens pass to TikuApi: errorListener and errorCallback.
 */
public class BaseFragment extends Fragment {

    /**
     * Set by setupToolbar. It stays null until that method runs.
     */
    private TextView pageCountView;

    /**
     * errorCallback writes these before it sends message 1. A screen may clear resultMessage
     * before a request; otherwise it stays set, and errorListener stays silent.
     */
    protected String resultMessage = "";
    protected String resultCode = "";

    /**
     * Message 1 reports a server error; 900011/900017 mean the login has expired.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isAdded skips the toast and callbacks when the fragment has left its activity, since
            // getActivity would then give no context.
            if (msg.what == 1 && isAdded()) {
                ToastUtil.showToast(getActivity(), resultMessage);
                onRequestFailed();
                // Both the toast and onRequestFailed run first, so an expired login still shows
                // its message and stops the loading state.
                if (resultCode.equals("900011") || resultCode.equals("900017")) {
                    onLoginExpired();
                }
            }
        }
    };

    /**
     * Runs on Volley's network thread: keeps the server's text and code for the handler.
     */
    protected RequestHelper.ErrorResultCallback errorCallback = new RequestHelper.ErrorResultCallback() {
        @Override
        public void onError(ErrorResult errorResult) {
            resultMessage = errorResult.getResult();
            resultCode = errorResult.getResultCode();
            // Posting instead of acting here moves the toast and callbacks onto the thread of the
            // looper the handler was created on.
            resultHandler.sendEmptyMessage(1);
        }
    };

    /**
     * A refusal of a Result-typed call fits Result, so it reaches the screen's listener instead
     * of errorCallback: the listener hands it on here, to the same handling (toast,
     * onRequestFailed, and onLoginExpired on 900011/900017).
     */
    protected void handleRefusal(Result result) {
        resultMessage = result.getResult();
        resultCode = result.getResultcode();
        resultHandler.sendEmptyMessage(1);
    }

    /**
     * Toasts the network error only when the server sent no message of its own.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Once a server message has been stored, a network error is ignored. Because
            // resultMessage is never reset here, every later network error stays silent until a
            // screen clears it.
            if (isAdded() && resultMessage.equals("")) {
                ToastUtil.showToast(getActivity(), getString(R.string.http_error));
                Log.e("volley", volleyError.toString());
                onRequestFailed();
            }
        }
    };

    /**
     * 请求失败（服务器错误或网络错误）后调用，子类在此停止刷新和加载
     */
    protected void onRequestFailed() {
    }

    /**
     * 登录失效：清空 token 并发出退出登录的广播
     */
    protected void onLoginExpired() {
        // Clearing the shared token means later requests go out without a login.
        Constant.TOKENS = "";
        Intent intent = new Intent();
        intent.setAction("action_demo_delete2");
        getActivity().sendBroadcast(intent);
    }

    /**
     * 绑定标题栏：显示标题，返回键关闭当前页面
     */
    public void setupToolbar(View v, String title, int toolbarId) {
        View toolbar = v.findViewById(toolbarId);
        TextView titleView = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        titleView.setText(title);
        View back = toolbar.findViewById(R.id.img_back);
        // The back arrow is always made visible here. A screen that wants it hidden must hide it
        // after this call, as CommunityFragment does in the main activity.
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Kept for getPageCountView. Each screen gives it its own text and click action: a count,
        // 完成 or 发布.
        pageCountView = (TextView) toolbar.findViewById(R.id.tv_right);
    }

    /**
     * Same as setupToolbar. It has no behaviour of its own.
     */
    public void initToolbar(View v, String title, int toolbarId) {
        setupToolbar(v, title, toolbarId);
    }

    /**
     * The toolbar's right-hand text; setupToolbar must have run.
     */
    public TextView getPageCountView() {
        return pageCountView;
    }
}
