/*
 * Loads one page into a WebView under a toolbar. The address comes from the hosting activity's
 * intent rather than the fragment's arguments, so the page depends on how that activity was
 * started.
 */
package com.evvizo.tiku.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvizo.tiku.R;
import com.evvizo.tiku.request.TikuApi;

/**
 * 资讯详情：shows the page of the activity's "url" extra in a WebView, or the news list page when
 * there is none.
 */
public class ZiXunInforFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        setupToolbar(rootView, "资讯详情", R.id.toolbar);
        String url = getActivity().getIntent().getStringExtra("url");
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        // Only a null extra falls back to the news list; an empty string is passed to loadUrl as
        // it is.
        webView.loadUrl(url == null ? TikuApi.NEWS_LIST_URL : url);
        return rootView;
    }
}
