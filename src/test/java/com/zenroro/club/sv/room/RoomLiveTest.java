/*
 * Runs the live room end to end from the start-live screen that RoomTestBase opens on a chosen
 * network. Each test starts a stream, then drives exits, server-side closes and interruptions,
 * link-mic requests, network changes, camera controls and pusher errors. Results are read back
 * from the pusher, chat room member counts, the server that TestSupport runs, toasts and dialogs.
 * LiveFlags.mobileDataAllowed and the stored preferences are shared static state that the base
 * class resets before each test. Almost every action is asynchronous, so each is followed by
 * waitUntil or settle before anything is asserted.
 */
package com.zenroro.club.sv.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenroro.club.sv.TestSupport;
import com.zenroro.club.sv.app.manager.AppManager;
import com.zenroro.club.sv.base.ui.view.dialog.RewardDialog;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.room.manager.LiveFlags;
import com.zenroro.club.sv.room.manager.RoomLiveManager;
import com.zenroro.club.sv.room.view.EndLiveDialog;
import com.zenroro.club.sv.room.view.MessageDialog;
import com.xianmoliao.wtmljy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubs.chatroom.ChatRoomService;
import stubs.share.ShareService;

@RunWith(RobolectricTestRunner.class)
public class RoomLiveTest extends RoomTestBase {

    /**
     * Changing the shadow's active network notifies nobody by itself. The connectivity broadcast
     * is what makes the screen react, and the 100 ms settle lets its handler run before the caller
     * checks toasts or the pusher.
     */
    private void networkChanged(int type) {
        network(type);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle(100);
    }

    @Test
    public void startSharesThenEntersRoomCountsDownPushesAndRegistersRoom() {
        open();
        click(R.id.tolive_btn);
        // Starting is asynchronous, so the share, push-address and chat-room checks below hold
        // only once pushing has begun.
        TestSupport.waitUntil(() -> pusher().isPushing());
        assertTrue(ShareService.lastShare().startsWith("wechat_moments "));
        assertTrue(pusher().getPushUrl().startsWith("rtmp://127.0.0.1/live/" + UID + "?token="));
        assertEquals(1, ChatRoomService.memberCount(RoomLiveManager.getInstance().getChatRoomId()));
        assertFalse(visible(R.id.tolive_info_layout));
        assertFalse(visible(R.id.room_main_preparing));
        assertTrue(visible(R.id.room_start_live_time));
        // The countdown label shows first and hides later. Waiting for it to hide together with
        // the room being registered avoids racing either one.
        TestSupport.waitUntil(() -> AppManager.getInstance().getCurrentRoom() == UID && !visible(R.id.room_start_live_time));
        // A default start stores live type 0. The start-screen tests show that a stored 1 restores
        // the audio type.
        assertEquals(0, AppSession.getInstance().preferences().get("live_type", -1));
    }

    @Test
    public void startChecksMobileDataTitleAndServerRefusal() {
        // On mobile data, the start button first asks whether to continue. Only after the user
        // agrees, which sets the shared flag, is the empty title rejected with a toast, so the
        // network check runs before the title check.
        network(ConnectivityManager.TYPE_MOBILE);
        open();
        click(R.id.tolive_type_audio);
        awaitRequests();
        ((EditText) activity.findViewById(R.id.tolive_audio_title)).setText("");
        click(R.id.tolive_btn);
        assertEquals("您目前处于非WIFI环境，是否继续？", message(dialog()));
        press(dialog(), R.id.dialog_positive);
        assertTrue(LiveFlags.mobileDataAllowed);
        assertEquals("请添加一个有趣的标题吧~", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.tolive_audio_title)).setText("夜聊");
        // Saving the session value "expired" makes the server refuse the start. The start form
        // stays visible and the activity keeps running.
        AppSession.getInstance().save(UID, "expired");
        click(R.id.tolive_btn);
        TestSupport.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(R.id.tolive_info_layout));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitBeforeLiveOnlyCloses() {
        open();
        activity.onBackPressed();
        press(dialog(), R.id.dialog_positive);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFromLiveShowsSummaryAndReward() {
        goLive();
        // These server events feed the end summary: a gift of 5 and 20 shows as cash 5 and gold
        // 20, and one follow and one watcher show as 1 fan and 1 view.
        TestSupport.server().gift(UID, 5, 20);
        TestSupport.server().follow(UID);
        TestSupport.server().watch(UID, 10001);
        activity.findViewById(R.id.room_main_exit).performClick();
        assertEquals("你确认退出直播吗?", message(dialog()));
        press(dialog(), R.id.dialog_positive);
        assertFalse(pusher().isPushing());
        // The test waits for the reward dialog and then looks up the summary among all shown
        // dialogs, because the summary is not necessarily the latest one.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog);
        EndLiveDialog end = (EndLiveDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof EndLiveDialog).findFirst().get();
        // The live lasted only seconds, so the time reads 00:0 followed by a single digit.
        assertTrue(text(end, R.id.end_live_time).matches("00:0\\d"));
        assertEquals("5", text(end, R.id.end_live_cash));
        assertEquals("20", text(end, R.id.end_live_gold));
        assertEquals("1", text(end, R.id.end_live_fans));
        assertEquals("1", text(end, R.id.end_live_views));
        assertEquals(0, ChatRoomService.memberCount(RoomLiveManager.getInstance().getChatRoomId()));
        assertFalse(activity.isFinishing());
        press(end, R.id.end_live_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithNoNetworkLeavesWithoutEndingOnServer() {
        goLive();
        // Type -1 clears the active network. Exiting then stops the pusher locally, but the server
        // still has the user live.
        network(-1);
        activity.onBackPressed();
        press(dialog(), R.id.dialog_positive);
        assertTrue(activity.isFinishing());
        assertFalse(pusher().isPushing());
        assertTrue(TestSupport.server().isLive(UID));
    }

    @Test
    public void formatTimeBoundaries() throws Exception {
        open();
        // formatTime is private, so it is reached through reflection. Below 3600 it gives mm:ss;
        // from 3600 on it gives hh:mm:ss, so 3725 is 1 h 2 min 5 s. 360000 (100 hours) is capped
        // at 99:59:59.
        Method format = activity.getClass().getDeclaredMethod("formatTime", int.class);
        format.setAccessible(true);
        assertEquals("00:00", format.invoke(activity, 0));
        assertEquals("00:59", format.invoke(activity, 59));
        assertEquals("59:59", format.invoke(activity, 3599));
        assertEquals("01:02:05", format.invoke(activity, 3725));
        assertEquals("99:59:59", format.invoke(activity, 360000));
    }

    @Test
    public void liveClosedByServerPausesAndExitsOnOk() {
        goLive();
        TestSupport.server().closeLive(UID, "直播内容违规，已被关闭");
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("直播内容违规，已被关闭", message(dialog()));
        assertTrue(pusher().isPaused());
        press(dialog(), R.id.dialog_positive);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveClosedWithEmptyMessageExitsAtOnce() {
        goLive();
        // With an empty close message, no MessageDialog is ever shown and the activity finishes by
        // itself.
        TestSupport.server().closeLive(UID, "");
        TestSupport.waitUntil(activity::isFinishing);
        assertNull(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MessageDialog).findFirst().orElse(null));
    }

    @Test
    public void interruptionPausesAndShowsTip() {
        goLive();
        TestSupport.server().interruptLive(UID, "网络不稳定，直播已暂停");
        TestSupport.waitUntil(() -> pusher().isPaused());
        assertEquals("网络不稳定，直播已暂停", message(dialog()));
    }

    @Test
    public void linkMicRequestIsAgreedThenStartsAndStops() {
        goLive();
        TestSupport.server().requestLinkMic(UID, "20001", "小明");
        // The request dialog is checked for both showing and its message, because another dialog
        // may be the latest until the request arrives.
        TestSupport.waitUntil(() -> dialog().isShowing() && message(dialog()).equals("小明申请与你连麦"));
        press(dialog(), R.id.dialog_positive);
        TestSupport.waitUntil(() -> "20001".equals(pusher().getLinkMicUser()));
        assertEquals("与 20001 连麦中", ((TextView) activity.findViewById(R.id.live_linkmic)).getText().toString());
        TestSupport.server().stopLinkMic(UID, "20001");
        TestSupport.waitUntil(() -> pusher().getLinkMicUser() == null);
    }

    @Test
    public void networkChangesToastOrPauseAndCancelExits() {
        goLive();
        networkChanged(-1);
        assertEquals("没有监测到网络,请检查网络连接", ShadowToast.getTextOfLatestToast());
        // A switch to mobile data while the flag is false pauses the stream and asks the user.
        // Agreeing sets the flag and resumes, and later mobile switches only toast.
        networkChanged(ConnectivityManager.TYPE_MOBILE);
        assertTrue(pusher().isPaused());
        Dialog prompt = dialog();
        press(prompt, R.id.dialog_positive);
        assertTrue(LiveFlags.mobileDataAllowed);
        assertFalse(pusher().isPaused());
        networkChanged(ConnectivityManager.TYPE_MOBILE);
        assertEquals("正在使用手机流量直播", ShadowToast.getTextOfLatestToast());

        // Clearing the flag by hand makes the next mobile switch ask again. Pressing the negative
        // button then ends the live on the server and stops the pusher.
        LiveFlags.mobileDataAllowed = false;
        networkChanged(ConnectivityManager.TYPE_MOBILE);
        press(dialog(), R.id.dialog_negative);
        TestSupport.waitUntil(() -> !TestSupport.server().isLive(UID));
        assertFalse(pusher().isPushing());
    }

    @Test
    public void inLiveControlsReachTheStream() {
        goLive();
        // The test switches to the back camera first so that flash can be turned on. Switching
        // cameras again turns flash off, and the label follows.
        activity.findViewById(R.id.room_main_camera).performClick();
        assertFalse(pusher().isFrontCamera());
        activity.findViewById(R.id.room_main_flash).performClick();
        assertTrue(pusher().isFlashOn());
        assertEquals("闪光灯开", ((TextView) activity.findViewById(R.id.room_main_flash)).getText().toString());
        activity.findViewById(R.id.room_main_camera).performClick();
        assertFalse(pusher().isFlashOn());
        assertEquals("闪光灯关", ((TextView) activity.findViewById(R.id.room_main_flash)).getText().toString());
        activity.findViewById(R.id.room_main_beauty).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void audioLiveHasNoCameraControls() {
        open();
        click(R.id.tolive_type_audio);
        awaitRequests();
        ((EditText) activity.findViewById(R.id.tolive_audio_title)).setText("夜聊");
        click(R.id.tolive_btn);
        TestSupport.waitUntil(() -> pusher().isPushing());
        assertFalse(visible(R.id.room_main_camera) || visible(R.id.room_main_flash) || visible(R.id.room_main_beauty));
        assertTrue(visible(R.id.room_main_exit));
    }

    @Test
    public void streamErrorsAndWarningsBecomeToasts() {
        goLive();
        // Errors the pusher reports come back as toasts with the pusher's own text. Asking for
        // flash on the front camera produces a warning toast.
        pusher().reportError("推流失败");
        TestSupport.settle(50);
        assertEquals("推流失败", ShadowToast.getTextOfLatestToast());
        pusher().setFlash(true);
        TestSupport.settle(50);
        assertEquals("前置摄像头不支持闪光灯", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
