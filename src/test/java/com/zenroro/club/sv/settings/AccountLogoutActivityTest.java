/*
 * Tests the two-step account cancellation screen. Opened without a phone extra, it asks for the
 * password and, once the server accepts it, starts itself again with the bound phone. Opened with
 * a phone, it has an SMS code sent, counts down, and on the right code cancels the account, clears
 * the session and opens login. open builds the screen with or without the extra, and submit types
 * the input and taps the button after TestSupport.allowClick.
 */
package com.zenroro.club.sv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zenroro.club.sv.TestSupport;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.settings.activity.AccountLogoutActivity;
import com.xianmoliao.wtmljy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountLogoutActivityTest {

    private AccountLogoutActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountLogoutActivity.class);
        // A null phone leaves the extra out, which selects the password step.
        if (phone != null) {
            intent.putExtra("phone", phone);
        }
        return Robolectric.buildActivity(AccountLogoutActivity.class, intent).setup().get();
    }

    private static void submit(AccountLogoutActivity activity, String input) {
        ((EditText) activity.findViewById(R.id.activity_account_logout_input)).setText(input);
        TestSupport.allowClick();
        activity.findViewById(R.id.activity_account_logout_btn).performClick();
    }

    @Test
    public void passwordStepReopensWithTheBoundPhone() {
        TestSupport.signIn(10001);
        AccountLogoutActivity activity = open(null);
        EditText input = activity.findViewById(R.id.activity_account_logout_input);
        // Without a phone, the input is a text-class field with the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());

        submit(activity, TestSupport.server().password(10001));
        // peekNextStartedActivity does not remove the intent, so getNextStartedActivity below
        // still finds it.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountLogoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("phone"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndQuickRepeatIsIgnored() {
        TestSupport.signIn(10001);
        AccountLogoutActivity activity = open(null);
        submit(activity, "wrong");
        // This second tap comes at once and skips allowClick. Exactly one toast and no started
        // activity show that it was ignored.
        activity.findViewById(R.id.activity_account_logout_btn).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(300);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void networkFailureShowsFailToNet() {
        TestSupport.signIn(10001);
        // The server is stopped before opening so that the submit fails at the network level.
        // server() afterwards brings it back for later tests.
        TestSupport.stopServer();
        AccountLogoutActivity activity = open(null);
        submit(activity, "pass1234");
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.fail_to_net), ShadowToast.getTextOfLatestToast());
        TestSupport.server();
    }

    @Test
    public void codeStepCountsDownAndCancelsTheAccount() {
        TestSupport.signIn(10004);
        AccountLogoutActivity activity = open("13800000004");
        TextView getCode = activity.findViewById(R.id.activity_account_logout_get_code);
        // The code is requested on opening, and the button reads 180S and stays unclickable while
        // counting down.
        TestSupport.waitUntil(() -> "180S".contentEquals(getCode.getText()));
        String code = TestSupport.server().lastSmsCode(10004);
        assertNotNull(code);
        assertTrue(!getCode.isClickable());

        // Submits a code that surely differs from the real one: 000000, or 111111 if the real code
        // happens to be 000000.
        submit(activity, "000000".equals(code) ? "111111" : "000000");
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // Idling the main looper for 181 s runs out the 180-second countdown, after which the
        // button offers to resend and is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The real code still works after the countdown ends. Cancelling finishes the screen,
        // marks the account cancelled on the server, resets the uid to 0 and starts login.
        submit(activity, code);
        TestSupport.waitUntil(activity::isFinishing);
        assertTrue(TestSupport.server().isCancelled(10004));
        assertEquals(0, AppSession.getInstance().getUid());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
