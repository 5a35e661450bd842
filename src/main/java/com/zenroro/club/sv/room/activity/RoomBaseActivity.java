/*
 * Base for both the anchor's and the audience's room screens. onCreate sets the layout, builds
 * roomInfo with onRoomEvent as its callback, watches for the RoomMainFragment's view, then asks
 * the subclass to create and add the live fragment. Room messages and stream pusher reports arrive
 * as calls to empty hooks that subclasses override; the class itself supplies room data loading,
 * sharing, exit and the two dialog styles. The chat room is left on exit and in onDestroy.
 */
package com.zenroro.club.sv.room.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.http.RoomInfoResponse;
import com.zenroro.club.sv.bean.http.RoomShareResponse;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequests;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.room.event.RoomEvent;
import com.zenroro.club.sv.room.fragment.RoomMainFragment;
import com.zenroro.club.sv.room.manager.RoomInfo;
import com.zenroro.club.sv.room.manager.RoomLiveManager;
import com.zenroro.club.sv.utils.AppUtils;
import com.xianmoliao.wtmljy.R;

import java.util.HashMap;

import stubs.pusher.StreamPusher;
import stubs.share.ShareService;

/**
 * A live room screen: lays out the live fragment, keeps the room (chat room and stream address),
 * turns room messages and stream reports into the hooks below, and offers the requests and
 * dialogs that the rooms share.
 */
public abstract class RoomBaseActivity extends BaseActivity {
    public static final int MODE_AUDIENCE = 1;
    public static final int MODE_ANCHOR = 2;

    /** MODE_ANCHOR or MODE_AUDIENCE, set by the subclass before onCreate. */
    protected int mode = MODE_AUDIENCE;
    /**
     * Created in onCreate, so it is null before then; onDestroy and leaveRoom use it.
     */
    protected RoomInfo roomInfo;

    /** What the stream pusher reports, passed to the live callbacks. */
    public final StreamPusher.Listener liveListener = new StreamPusher.Listener() {
        @Override
        public void onError(String msg) {
            onLiveError(msg);
        }

        @Override
        public void onWarning(String msg) {
            onLiveWarning(msg);
        }

        @Override
        public void onStateCode(int code) {
            // Qualified with RoomBaseActivity.this because inside the listener an unqualified
            // onStateCode would call the listener's own method and recurse; the int is boxed for
            // the Integer hook.
            RoomBaseActivity.this.onStateCode(code);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mode == MODE_ANCHOR) {
            // Only in anchor mode does the display stay on for the life of the window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Set before createLiveFragment and addLiveFragment run, so the subclass finds the
        // layout's views in place.
        setContentView(getLayoutId());
        roomInfo = new RoomInfo(this::onRoomEvent);
        // Registered before the fragment is added so the main fragment's view creation is not
        // missed; false limits it to fragments of this manager, not their children.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof RoomMainFragment) {
                    onMainFragmentReady();
                }
            }
        }, false);
        createLiveFragment(getIntent());
        addLiveFragment();
    }

    @Override
    protected void onDestroy() {
        // Leaves the chat room whichever way the screen closes, not only through requestExit.
        roomInfo.leaveRoom();
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void createLiveFragment(Intent intent);

    protected abstract void addLiveFragment();

    /** The main fragment's views are up. */
    protected void onMainFragmentReady() {
    }

    public void requestExit() {
        // Routes through onExitRequested so a subclass can override the default of leaving the
        // room and finishing.
        onExitRequested();
    }

    protected void onExitRequested() {
        leaveRoom();
        finish();
    }

    protected void onLiveError(String msg) {
    }

    protected void onLiveWarning(String msg) {
    }

    protected void onStateCode(Integer code) {
    }

    protected void onLiveClosed(String msg) {
    }

    public void onLiveInterrupted(String msg) {
    }

    public void switchCamera() {
    }

    public void toggleFlash() {
    }

    /**
     * Defaults report flash off and not the front camera until a subclass overrides them.
     */
    public boolean isFlashOn() {
        return false;
    }

    public boolean isFrontCamera() {
        return false;
    }

    public void showBeautyPanel(boolean show, View anchor) {
    }

    protected void answerLinkMic(boolean agree, String tuid) {
    }

    protected void startLinkMic(String tuid, String url) {
    }

    protected void stopLinkMic() {
    }

    public void onCustomMessage(String key, String value) {
    }

    protected void onShareFinished() {
    }

    /** Turns a room message into the hook for its type. Only the anchor answers link-mic requests. */
    public void onRoomEvent(RoomEvent event) {
        // A type that matches no branch is ignored.
        String type = event.getType();
        if (RoomEvent.LIVE_CLOSED.equals(type)) {
            onLiveClosed(event.get("msg"));
        } else if (RoomEvent.LIVE_INTERRUPTED.equals(type)) {
            onLiveInterrupted(event.get("msg"));
        } else if (RoomEvent.LINKMIC_REQUEST.equals(type) && mode == MODE_ANCHOR) {
            // Reached only in anchor mode; in audience mode a link-mic request matches no branch
            // and is dropped.
            final String tuid = event.get("tuid");
            // Not cancelable, so the anchor must choose; tuid is captured so each answer names the
            // requester.
            showConfirmDialog(false, event.get("nickname") + "申请与你连麦", "同意",
                    v -> answerLinkMic(true, tuid), "拒绝", v -> answerLinkMic(false, tuid));
        } else if (RoomEvent.LINKMIC_START.equals(type)) {
            startLinkMic(event.get("tuid"), event.get("url"));
        } else if (RoomEvent.LINKMIC_STOP.equals(type)) {
            stopLinkMic();
        } else if (RoomEvent.CUSTOM.equals(type)) {
            onCustomMessage(event.get("key"), event.get("value"));
        }
    }

    /** Loads the room's data (null: this anchor's room) and hands it to onRoomInfoLoaded. */
    protected void loadRoomData(String roomId) {
        HashMap<String, String> params = AppUtils.createParams();
        // For example roomId null with a manager room id of 45 sends roomid 45; a given id is sent
        // as is.
        params.put("roomid", roomId != null ? roomId : String.valueOf(RoomLiveManager.getInstance().getRoomId()));
        // No onFailure override, so a network failure leaves the room data unloaded without a
        // message.
        HttpRequests.post(ApiUrls.buildUrl("/live/room/info"), new RequestParams(params), new JsonResponseHandler(RoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    RoomInfoResponse info = (RoomInfoResponse) response;
                    onRoomInfoLoaded(info.getRoomid(), info.getTitle(), info.getNickname(), info.getAppface(), info.getHonor(),
                            info.getFansNum(), info.getPacketState(), info.getStartTime());
                } else {
                    AppUtils.toast(response.getMsg());
                }
            }
        });
    }

    /**
     * Overrides should call super to keep RoomLiveManager's title, nickname, face and honour
     * current; the other arguments are only for subclasses.
     */
    protected void onRoomInfoLoaded(int roomId, String title, String nickname, int appface, RoomHonor honor, int fansNum, int packetState, String startTime) {
        RoomLiveManager.getInstance().setRoomName(title);
        RoomLiveManager.getInstance().setNickname(nickname);
        RoomLiveManager.getInstance().setAppFace(appface);
        RoomLiveManager.getInstance().setHonor(honor);
    }

    /** Leaves the chat room. */
    protected void leaveRoom() {
        roomInfo.leaveRoom();
    }

    /**
     * Shares the room on a channel (0 WeChat, 1 Moments, 2 QQ, 3 Qzone). With no share data the
     * room's is fetched first. onShareFinished follows in every case.
     */
    protected void share(final int channel, RoomShareResponse.RoomShare share) {
        // With data in hand the share service runs, given onShareFinished as its callback.
        if (share != null) {
            ShareService.share(this, channel, share.getTitle(), share.getContent(), share.getUrl(), share.getImage(), this::onShareFinished);
            return;
        }
        HashMap<String, String> params = AppUtils.createParams();
        params.put("roomid", String.valueOf(RoomLiveManager.getInstance().getRoomId()));
        HttpRequests.post(ApiUrls.buildUrl("/live/room/share"), new RequestParams(params), new JsonResponseHandler(RoomShareResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // Calls share again with the fetched data so the first branch can use it.
                    share(channel, ((RoomShareResponse) response).getData());
                } else {
                    AppUtils.toast(response.getMsg());
                    // Refusals and network failures still call onShareFinished, so the caller
                    // learns the share ended.
                    onShareFinished();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppUtils.toast(getString(R.string.fail_to_net));
                onShareFinished();
            }
        });
    }

    protected void showTipDialog(String msg) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(msg);
        // Left cancelable, its default, so back also closes it.
        dialog.setPositiveButton(getString(R.string.btn_ok), v -> dialog.dismiss());
        dialog.show();
    }

    /** A question with two answers; either closes the dialog before its listener runs. */
    protected void showConfirmDialog(boolean cancelable, String msg, String okText, View.OnClickListener onOk,
                                     String cancelText, View.OnClickListener onCancel) {
        CommonDialog dialog = new CommonDialog(this);
        // Both flags follow cancelable, so false blocks back press and outside touches and forces
        // a choice.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setMessage(msg);
        dialog.setPositiveButton(okText, v -> {
            dialog.dismiss();
            // Dismissed first, so the listener can open another dialog without this one still
            // showing; onOk and onCancel must not be null.
            onOk.onClick(v);
        });
        dialog.setNegativeButton(cancelText, v -> {
            dialog.dismiss();
            onCancel.onClick(v);
        });
        dialog.show();
    }
}
