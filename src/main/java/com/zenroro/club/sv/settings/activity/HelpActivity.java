/*
 * Shows a web page in one of two modes chosen by the "account_logout" boolean extra. One is the
 * help page with a customer-service button; the other is the cancellation notice, whose button
 * becomes active after a 15-second countdown. initViews must run before initWebView, because it
 * sets url and finds the web view and back area that initWebView uses. Pages are loaded by POSTing
 * the session's auth data; links with the same scheme and host are POSTed the same way, and other
 * links load with a plain GET. Once active, the button asks the server whether cancellation is
 * allowed, and on result 1 opens AccountLogoutActivity with no phone extra, which puts it in
 * password mode.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.ProgressWebView;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequests;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.utils.AppUtils;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.common.navigation.JumpHelper;
import com.xianmoliao.wtmljy.R;

import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private ProgressWebView webView;
    private TextView titleView;
    private RelativeLayout backLayout;

    /**
     * Address of the first page, set in initViews; isSameOrigin compares every clicked link
     * against it.
     */
    private String url;
    private ImageView customerButton;
    private TextView logoutButton;
    /**
     * Created only in cancellation mode; stays null on the help page.
     */
    private CountDownTimer countDownTimer;

    private void initWebView() {

        backLayout.setOnClickListener(this);
        // Read once here; the first load and all later same-origin navigations POST these same
        // bytes.
        final String postData = AppSession.getInstance().getAuthData();
        webView.getSettings().setJavaScriptEnabled(true);

        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setWebChromeClientListener(new ProgressWebView.ChromeClientListener() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // JavaScript alerts become toasts and are confirmed at once, so the page's script
                // resumes without a blocking dialog.
                AppUtils.toast(message);
                result.confirm();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Returning true stops the WebView from loading the link itself. The posted
                // runnable then chooses POST with auth data or a plain GET.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSameOrigin(url)) {
                            webView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
                        } else {
                            webView.loadUrl(url);
                        }
                    }
                });

                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        webView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
    }

    private boolean isSameOrigin(String target) {
        // Any null URL counts as a different origin, so the auth data is not posted.
        if (url == null || target == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri other = Uri.parse(target);
        // Only scheme and host are compared, ignoring case, while port and path are ignored. A
        // link differing only in path or letter case matches, but one using http where url uses
        // https does not.
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(other.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(other.getScheme());
    }

    /**
     * 检测注销
     */
    public void checkLogout() {
        // No progress dialog is shown for this check; only the common parameters are sent.
        HashMap<String, String> params = AppUtils.createParams();
        HttpRequests.post(ApiUrls.buildUrl("/passport/cancer_check"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    startActivity(new Intent(HelpActivity.this, AccountLogoutActivity.class));
                } else {
                    AppUtils.toast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppUtils.toast(getString(R.string.fail_to_net));
            }
        });
    }

    public void initViews() {
        titleView = findViewById(R.id.top_title);
        backLayout = findViewById(R.id.top_back);
        customerButton = findViewById(R.id.customer_btn);
        customerButton.setOnClickListener(this);
        logoutButton = findViewById(R.id.account_logout_btn);
        // Defaults to false, so launching without the extra opens the help page.
        boolean isLogout = getIntent().getBooleanExtra("account_logout", false);
        if (isLogout) {
            titleView.setText("账号注销");
            logoutButton.setVisibility(View.VISIBLE);
            // The button starts grey with no click listener. onFinish later gives it the normal
            // style and attaches the listener, so taps during the 15 seconds do nothing.
            logoutButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            logoutButton.setTextColor(getResources().getColor(R.color.gray_99));
            customerButton.setVisibility(View.GONE);
            url = ApiUrls.logoutUrl;

            //倒计时15秒
            countDownTimer = new CountDownTimer(1000 * 15, 1000) {
                @Override
                public void onFinish() {
                    logoutButton.setText("账号注销");
                    logoutButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
                    logoutButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
                    logoutButton.setOnClickListener(HelpActivity.this);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds to the nearest second, as in AccountLogoutActivity, so the first tick
                    // shows 15s rather than 14s.
                    int secs = (int) ((millisUntilFinished + 500) / 1000);
                    logoutButton.setText("账号注销（" + secs + "s）");
                }
            };
            countDownTimer.start();
        } else {
            titleView.setText(getString(R.string.my_guide));
            logoutButton.setVisibility(View.GONE);
            customerButton.setVisibility(View.VISIBLE);
            url = ApiUrls.buildUrl("/h5/help");
        }

        // Looked up last, but still before initWebView, which configures and loads it.
        webView = findViewById(R.id.activity_webview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_webview_layout);
        initViews();
        initWebView();
    }

    @Override
    public void onBackPressed() {
        // The back key steps back through the web history first and leaves the screen only when
        // there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_logout_btn://账号注销
                checkLogout();
                break;
            case R.id.customer_btn:
                JumpHelper.openCustomerService(this);
                break;
            case R.id.top_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it cannot restyle the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
