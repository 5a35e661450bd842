/*
 * Shared setup and helpers for the room tests. Before each test it clears the mobile-data flag,
 * sets Wi-Fi, signs in UID, and stores a tips count at which no tips dialog shows. The helpers
 * open the screen, wait for requests, tap views and dialog buttons, and read dialog text and
 * visibility. Subclasses must call open or goLive before any helper that uses activity, which
 * stays null until then.
 */
package com.zenroro.club.sv.room;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.zenroro.club.sv.TestSupport;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.room.activity.RoomStartLiveActivity;
import com.zenroro.club.sv.room.manager.LiveFlags;
import com.zenroro.club.sv.room.manager.RoomLiveManager;
import com.xianmoliao.wtmljy.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.pusher.StreamPusher;

/** Opens the start-live screen for an account of the API stand-in, on a chosen network. */
public abstract class RoomTestBase {
    protected static final int UID = 10005;
    protected RoomStartLiveActivity activity;

    @Before
    public void setUpRoom() {
        // The flag is static and would keep an earlier test's agreement, which would skip the
        // mobile-data prompt.
        LiveFlags.mobileDataAllowed = false;
        network(ConnectivityManager.TYPE_WIFI);
        TestSupport.signIn(UID);
        AppSession.getInstance().preferences().put("start_live_tips_counts", 2);
    }

    /** -1: no network; else a ConnectivityManager type. */
    protected static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is how the screen sees no connection. Any other type is reported
        // as connected.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the screen and waits for the cover of the stored live type (a refusal leaves none). */
    protected RoomStartLiveActivity open() {
        activity = Robolectric.buildActivity(RoomStartLiveActivity.class).setup().get();
        awaitRequests();
        return activity;
    }

    /** Waits until no request holds the progress dialog up. */
    protected static void awaitRequests() {
        // The short settle gives a request time to raise its progress dialog. Without it, the wait
        // could pass before the dialog even appears.
        TestSupport.settle(50);
        TestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    protected void click(int id) {
        // Every tap made through this helper is preceded by TestSupport.allowClick. Direct
        // performClick calls skip that step.
        TestSupport.allowClick();
        activity.findViewById(id).performClick();
    }

    protected static StreamPusher pusher() {
        return StreamPusher.active();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    protected static void press(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        TestSupport.settle(100);
    }

    protected boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Starts a video live and waits until it is pushing and its room data is in. */
    protected void goLive() {
        open();
        click(R.id.tolive_btn);
        // Pushing and the room name arrive separately, so the helper waits for both before a test
        // acts on the live room.
        TestSupport.waitUntil(() -> pusher().isPushing() && RoomLiveManager.getInstance().getRoomName() != null);
    }
}
