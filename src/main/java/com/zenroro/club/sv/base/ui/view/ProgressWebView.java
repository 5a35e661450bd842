/*
 * Extends WebView with a horizontal progress bar drawn over the page's top edge and a chrome
 * client that feeds it. Page progress updates the bar and hides it at 100; JavaScript alerts go to
 * the listener set with setWebChromeClientListener, or get the default handling when none is set.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar at its top. Page alerts go to the ChromeClientListener.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;
    private ChromeClientListener listener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Six pixels high at position 0,0 inside the WebView.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressBar);
        // Calling setWebChromeClient again elsewhere would replace this client and stop both the
        // bar and the alert forwarding.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The listener's return value decides whether the alert counts as handled.
                if (listener != null) {
                    return listener.onJsAlert(view, url, message, result);
                }
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public void setWebChromeClientListener(ChromeClientListener listener) {
        this.listener = listener;
    }

    public interface ChromeClientListener {
        boolean onJsAlert(WebView view, String url, String message, JsResult result);
    }
}
