/*
 * Inflates the shared web layout, titles its toolbar 关于我们 and loads TikuApi.ABOUT_URL into the
 * WebView.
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
 * 关于我们：shows the about page in a WebView.
 */
public class AboutUsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        setupToolbar(rootView, "关于我们", R.id.toolbar);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        // A plain WebViewClient keeps links that the page opens inside this WebView instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(TikuApi.ABOUT_URL);
        return rootView;
    }
}
