/*
 * Robolectric tests of the confirm dialog in MinorsProtectToolsActivity. setUp signs user 10001
 * in, builds the activity and clicks its button, so each test starts with that dialog as
 * ShadowDialog's latest. Confirming is expected to clear the session uid to 0, finish every open
 * screen, and open LoginActivity with the slide-in-from-bottom animation. Cancelling is expected
 * to close only the dialog.
 */
package com.zenroro.club.sv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.zenroro.club.sv.TestSupport;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.settings.activity.MinorsProtectToolsActivity;
import com.xianmoliao.wtmljy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MinorsProtectToolsActivityTest {
    private MinorsProtectToolsActivity activity;

    @Before
    public void setUp() {
        TestSupport.signIn(10001);
        activity = Robolectric.buildActivity(MinorsProtectToolsActivity.class).setup().get();
        activity.findViewById(R.id.btn).performClick();
    }

    @Test
    public void okSignsOutClosesScreensAndOpensLogin() {
        // Built before the confirmation, so there is a second live activity whose finishing shows
        // that sign-out closes screens other than the one that asked.
        H5WebViewActivity other = Robolectric.buildActivity(H5WebViewActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        assertEquals(0, AppSession.getInstance().getUid());
        assertTrue(other.isFinishing());
        // getNextStartedActivity removes the queued intent, so it is read only once.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.slide_in_from_bottom, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsTheSession() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("开启未成年人保护后账号将会退出登录，是否开启？",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_negative).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(10001, AppSession.getInstance().getUid());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginScreenOpens() {
        // Building LoginActivity on its own checks that it stays open after setup; the test above
        // sees only its intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
    }
}
