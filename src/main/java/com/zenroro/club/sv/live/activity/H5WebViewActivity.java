/*
 * Fills the top bar title from the title extra, wires back to finish, and loads the
 * hall_master_data URL into a ProgressWebView with JavaScript enabled.
 */
package com.zenroro.club.sv.live.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.ProgressWebView;
import com.xianmoliao.wtmljy.R;

/**
 * Shows a web page: the title comes in "title", the URL in "hall_master_data".
 */
public class H5WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_webview);
        ((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        ProgressWebView webView = findViewById(R.id.h5_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("hall_master_data"));
    }
}
