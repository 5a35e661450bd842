/*
 * Robolectric tests that drive HelpActivity through an Intent carrying the account_logout flag.
 * With the flag off, the screen is the guide: a title and a WebView, whose client and chrome
 * client are called directly through ShadowWebView. With the flag on, the screen is a logout
 * notice whose button counts down; once the countdown ends, a click runs a check and then opens
 * AccountLogoutActivity. Each test first signs user 10001 in through TestSupport. Results that
 * arrive later, such as a started activity or a toast, are awaited with TestSupport.waitUntil.
 */
package com.zenroro.club.sv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zenroro.club.sv.TestSupport;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.settings.activity.AccountLogoutActivity;
import com.zenroro.club.sv.settings.activity.HelpActivity;
import com.xianmoliao.wtmljy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so views and WebView clients
     * exist before the test touches them; accountLogout picks which of the two screens the test
     * gets.
     */
    private HelpActivity open(boolean accountLogout) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("account_logout", accountLogout);
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    @Test
    public void helpPageLinksAlertsBackAndCustomerService() {
        TestSupport.signIn(10001);
        HelpActivity activity = open(false);
        assertEquals(activity.getString(R.string.my_guide), ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.activity_webview);
        ShadowWebView shadow = shadowOf(webView);

        // A link to the app's own help page is expected to be claimed by the client (true), yet
        // the last loaded URL is still null after idling, so nothing has gone through loadUrl.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, ApiUrls.buildUrl("/h5/help/live")));
        // Idling runs whatever the client posted to the main looper before the WebView is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getLastLoadedUrl());
        // An outside address is claimed too, but this one is expected to end up in loadUrl, so the
        // two cases differ in what is loaded, not in the return value.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://help.example/faq"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://help.example/faq", shadow.getLastLoadedUrl());

        // A one-element array lets the lambda record the confirmation, since a captured local must
        // be effectively final.
        boolean[] confirmed = {false};
        // The receiver runs once the result is confirmed or cancelled; the assert below needs it
        // to have run, so the alert must be answered and not left pending.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(shadow.getWebChromeClient().onJsAlert(webView, ApiUrls.buildUrl("/h5/help"), "已复制客服微信", result));
        assertEquals("已复制客服微信", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed[0]);

        // With history, back is expected to step the WebView back once and keep the screen open;
        // without history (at the end of the test) it finishes the activity.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.customer_btn).performClick();
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), service.getComponent().getClassName());
        // The customer-service page URL travels in the extra named hall_master_data.
        assertEquals(ApiUrls.buildUrl("/h5/customer_service"), service.getStringExtra("hall_master_data"));

        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeCountsDownThenChecksAndOpensPasswordStep() {
        TestSupport.signIn(10001);
        HelpActivity activity = open(true);
        TextView button = activity.findViewById(R.id.account_logout_btn);
        // The label starts at 15 seconds; idling the clock 16 seconds runs every pending tick, so
        // the plain label is back.
        assertEquals("账号注销（15s）", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("账号注销", button.getText().toString());

        button.performClick();
        // The click's result comes later, so the test polls; peek leaves the intent queued for the
        // get below.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountLogoutActivity.class.getName(), next.getComponent().getClassName());
        // The password step is expected to receive no phone extra.
        assertFalse(next.hasExtra("phone"));
    }

    @Test
    public void refusedCheckShowsTheMessage() {
        TestSupport.signIn(10001);
        // Saving a different token for the same uid makes the check fail as an expired login, so a
        // toast and no started screen are expected.
        com.zenroro.club.sv.common.session.AppSession.getInstance().save(10001, "expired");
        HelpActivity activity = open(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        activity.findViewById(R.id.account_logout_btn).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
