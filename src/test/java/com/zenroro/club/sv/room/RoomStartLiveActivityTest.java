/*
 * Checks the start-live form before anything is pushed. The tests cover what opening restores from
 * stored preferences, how switching type changes controls and covers, and the audio title limit.
 * They also cover the share buttons, the beauty panel, the background picker, the camera toggle,
 * and the cover round trip through ReplaceLiveCoverActivity. Each test opens the screen through
 * RoomTestBase, taps through click, and calls awaitRequests before reading the cover from
 * RoomLiveManager or state from the pusher. TestSupport.stopServer and server() turn the server
 * off and back on to drive the failure paths.
 */
package com.zenroro.club.sv.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenroro.club.sv.TestSupport;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.live.activity.ReplaceLiveCoverActivity;
import com.zenroro.club.sv.live.view.LiveTipsDialog;
import com.zenroro.club.sv.room.manager.RoomLiveManager;
import com.zenroro.club.sv.room.view.BackgroundDialog;
import com.xianmoliao.wtmljy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RoomStartLiveActivityTest extends RoomTestBase {

    /**
     * Counts every tips dialog shown so far in the test. The list spans both openings in one test,
     * so an unchanged count proves the second opening showed none.
     */
    private int tipsShown() {
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LiveTipsDialog).count();
    }

    @Test
    public void openRestoresTypeShareChannelAndAudioSettingsAndShowsTipsTwice() {
        // Stored type 1 restores the audio form and share channel 2 selects the QQ button. A tips
        // count of 1, below the base class's 2, lets the tips show one more time.
        AppSession.getInstance().preferences().put("live_type", 1);
        AppSession.getInstance().preferences().put("room_share_last_click", 2);
        AppSession.getInstance().preferences().put("start_live_tips_counts", 1);
        open();
        assertTrue(visible(R.id.tolive_audio_title));
        assertFalse(visible(R.id.tolive_camera));
        assertEquals(R.drawable.room_qq_click, shadowOf(((ImageView) activity.findViewById(R.id.tolive_share_qq)).getDrawable()).getCreatedFromResId());
        assertTrue(RoomLiveManager.getInstance().getCover().endsWith("/live/images/cover_audio.png"));
        assertTrue(pusher().getBackground().endsWith("/live/images/bg_1.png"));
        assertEquals(1, tipsShown());

        // The first opening raised the stored count to 2, and at 2 no tips dialog appears.
        open();
        assertEquals(1, tipsShown());
        assertEquals(2, AppSession.getInstance().preferences().get("start_live_tips_counts", 0));
    }

    @Test
    public void refusedTypeBlocksStartCoverAndContactsServiceWhileOtherTypeWorks() {
        // In this test the server refuses the video type for account 10002. The positive button of
        // the refusal dialog opens the web screen, and the cover button starts nothing until the
        // audio type is chosen.
        TestSupport.signIn(10002);
        open();
        click(R.id.tolive_btn);
        assertEquals("您的视频直播权限已被关闭，请联系客服", message(dialog()));
        assertFalse(TestSupport.server().isLive(10002));
        press(dialog(), R.id.dialog_positive);
        assertEquals(H5WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(R.id.tolive_replace_cover);
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.tolive_type_audio);
        awaitRequests();
        click(R.id.tolive_replace_cover);
        assertEquals(ReplaceLiveCoverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkFailureLeavesTheCoverToFetchAgain() {
        // With the server stopped, opening toasts the network failure and loads no cover. After
        // the server is restarted, going to audio and back to video fetches the video cover, so
        // the failed fetch is tried again.
        TestSupport.stopServer();
        open();
        assertEquals(activity.getString(R.string.fail_to_net), ShadowToast.getTextOfLatestToast());
        TestSupport.server();
        click(R.id.tolive_type_audio);
        awaitRequests();
        click(R.id.tolive_type_video);
        TestSupport.waitUntil(() -> RoomLiveManager.getInstance().getCover().endsWith("cover_video.png"));
    }

    @Test
    public void switchingTypeChangesControlsAndFetchesEachCoverOnce() {
        open();
        assertTrue(visible(R.id.tolive_camera) && visible(R.id.tolive_beauty_btn));
        click(R.id.tolive_type_audio);
        awaitRequests();
        assertFalse(visible(R.id.tolive_camera) || visible(R.id.tolive_beauty_btn));
        assertTrue(visible(R.id.tolive_audio_title) && visible(R.id.tolive_audio_bg));
        assertFalse(pusher().isVideo());
        assertTrue(RoomLiveManager.getInstance().getCover().endsWith("cover_audio.png"));

        // Switching back to video flips the pusher to video, yet the assertion below shows the
        // current cover still ends with the audio one.
        click(R.id.tolive_type_video);
        awaitRequests();
        assertTrue(pusher().isVideo());
        assertTrue(RoomLiveManager.getInstance().getCover().endsWith("cover_audio.png"));
    }

    @Test
    public void audioTitleDropsCharsBeforeTheCursorPastFortyCounted() {
        open();
        click(R.id.tolive_type_audio);
        EditText title = activity.findViewById(R.id.tolive_audio_title);
        // These twenty characters reach the forty-count limit exactly, so setting them raises no
        // toast. Inserting "XY" at the cursor would pass forty, so the inserted characters are
        // dropped, the text returns to the twenty, the cursor stays at 5, and one limit toast
        // appears.
        String twenty = "一二三四五六七八九十一二三四五六七八九十";
        title.setText(twenty);
        assertEquals(0, ShadowToast.shownToastCount());
        title.setSelection(5);
        title.getText().insert(5, "XY");
        assertEquals(twenty, title.getText().toString());
        assertEquals(5, title.getSelectionEnd());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("字数已达上限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAChosenShareChannelDeselectsIt() {
        open();
        // The pyq button starts chosen. Choosing wechat moves the selection to it, and tapping
        // wechat again leaves no channel chosen.
        ImageView pyq = activity.findViewById(R.id.tolive_share_pyq);
        ImageView wechat = activity.findViewById(R.id.tolive_share_wechat);
        assertEquals(R.drawable.room_pyq_click, shadowOf(pyq.getDrawable()).getCreatedFromResId());
        click(R.id.tolive_share_wechat);
        assertEquals(R.drawable.room_pyq_normal, shadowOf(pyq.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.room_wechat_click, shadowOf(wechat.getDrawable()).getCreatedFromResId());
        click(R.id.tolive_share_wechat);
        assertEquals(R.drawable.room_wechat_normal, shadowOf(wechat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void beautyPanelSetsLevelAndHidesStartControlsWhileUp() {
        open();
        click(R.id.tolive_beauty_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // While the beauty popup is up, the start button and the share and type rows are hidden.
        // Dismissing the popup brings them back together with the replace-cover button.
        assertFalse(visible(R.id.tolive_btn) || visible(R.id.tolive_share_layout) || visible(R.id.tolive_type_layout));
        ((SeekBar) popup.getContentView().findViewById(R.id.beauty_level)).setProgress(60);
        assertEquals(60, pusher().getBeautyLevel());
        popup.dismiss();
        assertTrue(visible(R.id.tolive_btn) && visible(R.id.tolive_share_layout) && visible(R.id.tolive_type_layout)
                && visible(R.id.tolive_replace_cover));
    }

    @Test
    public void chosenAudioBackgroundIsPreviewedAndPostedOnStart() {
        open();
        click(R.id.tolive_type_audio);
        awaitRequests();
        click(R.id.tolive_audio_bg);
        BackgroundDialog dialog = (BackgroundDialog) dialog();
        LinearLayout list = dialog.findViewById(R.id.background_list);
        // The background list fills asynchronously. Picking the entry at index 1 closes the
        // dialog, previews bg_2 on the pusher, and later posts background 2 to the server when the
        // live starts.
        TestSupport.waitUntil(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(pusher().getBackground().endsWith("bg_2.png"));

        ((EditText) activity.findViewById(R.id.tolive_audio_title)).setText("夜聊");
        click(R.id.tolive_btn);
        TestSupport.waitUntil(() -> TestSupport.server().backgroundOf(UID) == 2 && TestSupport.server().isLive(UID));
    }

    /** Opens the replace-cover screen and picks a picture of the given bytes. */
    private static ReplaceLiveCoverActivity pick(Intent request, byte[] picture) throws Exception {
        // A real temporary file is written so that Uri.fromFile points at readable bytes.
        // receiveResult then delivers the content picker's result as if the user had chosen that
        // file.
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), picture);
        ReplaceLiveCoverActivity replace = Robolectric.buildActivity(ReplaceLiveCoverActivity.class, request).setup().get();
        replace.findViewById(R.id.cover_pick).performClick();
        Intent pick = shadowOf(replace).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(replace).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return replace;
    }

    @Test
    public void replacedCoverIsUploadedShownAndComesBackAwaitingReview() throws Exception {
        TestSupport.signIn(10001);
        open();
        click(R.id.tolive_replace_cover);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The request carries the current cover and its state, which is 1 for the existing cover.
        // A newly picked cover shows as awaiting review and comes back with state 0.
        assertTrue(request.getStringExtra("live_cover_url").endsWith("cover_video.png"));
        assertEquals(1, request.getIntExtra("live_cover_state", -1));

        // A real PNG is uploaded so that the server accepts it. The next test shows three
        // arbitrary bytes being refused.
        ReplaceLiveCoverActivity replace = pick(request, Files.readAllBytes(new File("stubs/data/images/bg_1.png").toPath()));
        assertEquals("审核中", ((TextView) replace.findViewById(R.id.cover_state)).getText().toString());
        replace.findViewById(R.id.cover_save).performClick();
        TestSupport.waitUntil(replace::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        Intent result = shadowOf(replace).getResultIntent();
        String cover = result.getStringExtra("live_cover_path");
        assertEquals(0, result.getIntExtra("live_cover_state", -1));

        // Feeding the result back makes the new path the one the start screen passes on next time.
        // Reopening then loads the same path with state 0, so the change is stored on the server.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        click(R.id.tolive_replace_cover);
        assertEquals(cover, shadowOf(activity).getNextStartedActivity().getStringExtra("live_cover_url"));

        open();
        assertEquals(cover, RoomLiveManager.getInstance().getCover());
        click(R.id.tolive_replace_cover);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("live_cover_state", -1));
        // The replaced cover does not carry over to the audio type, which still shows the audio
        // cover.
        click(R.id.tolive_type_audio);
        awaitRequests();
        assertTrue(RoomLiveManager.getInstance().getCover().endsWith("cover_audio.png"));
    }

    @Test
    public void refusedOrFailedUploadKeepsTheScreenOpenWithItsMessage() throws Exception {
        TestSupport.signIn(10001);
        // The three bytes are refused with the server's format message. With the server stopped,
        // the second save toasts the network failure, and the screen stays open after both.
        ReplaceLiveCoverActivity replace = pick(new Intent(), new byte[]{1, 2, 3});
        replace.findViewById(R.id.cover_save).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请上传 PNG 或 JPG 图片", ShadowToast.getTextOfLatestToast());
        TestSupport.stopServer();
        replace.findViewById(R.id.cover_save).performClick();
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(replace.getString(R.string.fail_to_net), ShadowToast.getTextOfLatestToast());
        assertFalse(replace.isFinishing());
        // server() brings the server back up after stopServer, as the cover-retry test also relies
        // on.
        TestSupport.server();
    }

    @Test
    public void cameraSwitchesBetweenFrontAndBack() {
        open();
        assertTrue(pusher().isFrontCamera());
        click(R.id.tolive_camera);
        assertFalse(pusher().isFrontCamera());
        // The preview label changes after a delay, so the test settles before reading it.
        TestSupport.settle(100);
        assertEquals("后置摄像头预览", ((TextView) activity.findViewById(R.id.live_preview)).getText().toString());
    }
}
