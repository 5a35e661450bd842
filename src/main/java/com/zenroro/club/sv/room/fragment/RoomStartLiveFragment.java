/*
 * Owns the StreamPusher for the anchor's live and maps the screen's calls onto it: preview, push,
 * pause, stop, camera, flash, beauty and link-mic. The pusher exists from newInstance onward, but
 * views exist only after onCreateView, so view updates check for null while pusher calls always
 * run. The background URL is kept in a field so it can be applied to the view once the view
 * exists. Live type and RTMP address come from the shared RoomLiveManager, and the room token
 * comes from setRoomInfo.
 */
package com.zenroro.club.sv.room.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenroro.club.sv.room.activity.RoomBaseActivity;
import com.zenroro.club.sv.room.manager.RoomLiveManager;
import com.zenroro.club.sv.utils.AppUtils;
import com.xianmoliao.wtmljy.R;

import stubs.pusher.StreamPusher;

/**
 * The anchor's preview and stream: drives the stream pusher and shows the camera state (video)
 * or the background (audio).
 */
public class RoomStartLiveFragment extends Fragment {
    private StreamPusher pusher;
    private RoomBaseActivity roomActivity;
    private ImageView backgroundView;
    private TextView previewView;
    private TextView linkMicView;
    private String background;
    private int roomId;
    private String roomToken;

    /**
     * Only a fragment made here has a pusher; every other method, setRoomActivity included, calls
     * it.
     */
    public static RoomStartLiveFragment newInstance(int highPx, int bitrateMin, int bitrateMax) {
        RoomStartLiveFragment fragment = new RoomStartLiveFragment();
        fragment.pusher = new StreamPusher(highPx, bitrateMin, bitrateMax);
        return fragment;
    }

    public void setRoomActivity(RoomBaseActivity roomActivity) {
        this.roomActivity = roomActivity;
        // Pusher events go to the activity's liveListener from this call onward.
        pusher.setListener(roomActivity.liveListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_start_live, container, false);
        backgroundView = view.findViewById(R.id.live_background);
        previewView = view.findViewById(R.id.live_preview);
        linkMicView = view.findViewById(R.id.live_linkmic);
        // Applies the current live type to the new views and reapplies the stored background.
        onLiveTypeChanged();
        return view;
    }

    /** Shows the camera preview for a video live, the background for an audio one. */
    public void onLiveTypeChanged() {
        boolean video = RoomLiveManager.getInstance().isVideoLive();
        // Runs even before the view exists, so the preview follows the live type whatever the
        // fragment's state.
        pusher.startPreview(video);
        if (previewView != null) {
            previewView.setVisibility(video ? View.VISIBLE : View.GONE);
            backgroundView.setVisibility(video ? View.GONE : View.VISIBLE);
            showCamera();
            // Reloads the background kept in the field into the freshly created view; a null URL
            // leaves the view as it is.
            setBackground(background);
        }
    }

    private void showCamera() {
        previewView.setText(pusher.isFrontCamera() ? "前置摄像头预览" : "后置摄像头预览");
    }

    public void setBackground(String url) {
        // Stored first so that a URL set before onCreateView is still shown once the view exists.
        background = url;
        pusher.setBackground(url);
        if (backgroundView != null && url != null) {
            // Uses the activity as the Glide context, so setRoomActivity must come first;
            // placeholder 0 means no placeholder.
            AppUtils.loadImage(roomActivity, url, 0, backgroundView);
        }
    }

    public void switchCamera() {
        pusher.switchCamera();
        if (previewView != null) {
            showCamera();
        }
    }

    public void toggleFlash() {
        // Flips whatever state the pusher currently reports: on becomes off, off becomes on.
        pusher.setFlash(!pusher.isFlashOn());
    }

    public boolean isFlashOn() {
        return pusher.isFlashOn();
    }

    public boolean isFrontCamera() {
        return pusher.isFrontCamera();
    }

    public void setBeautyLevel(int level) {
        pusher.setBeautyLevel(level);
    }

    public int getBeautyLevel() {
        return pusher.getBeautyLevel();
    }

    /**
     * Call this before startLive, which sends the token stored here.
     */
    public void setRoomInfo(int roomId, String roomToken) {
        this.roomId = roomId;
        this.roomToken = roomToken;
    }

    /** Pushes to the live's RTMP address with the room token. */
    public void startLive() {
        pusher.startPush(RoomLiveManager.getInstance().getRtmpUrl(), roomToken);
    }

    public void pauseLive() {
        pusher.pause();
    }

    public void resumeLive() {
        pusher.resume();
    }

    /** Stops the push; onStopped, if given, runs after. */
    public void stopLive(Runnable onStopped) {
        pusher.stop();
        if (onStopped != null) {
            // Runs on the same thread right after pusher.stop returns.
            onStopped.run();
        }
    }

    public void startLinkMic(String tuid, String url) {
        refreshLinkMic(tuid, url);
    }

    public void stopLinkMic() {
        pusher.stopLinkMic();
        // Passing a null user skips the join step, so only the label is updated.
        refreshLinkMic(null, null);
    }

    /** Shows who is on the mic; a user given joins it first. */
    public void refreshLinkMic(String tuid, String url) {
        if (tuid != null) {
            pusher.startLinkMic(tuid, url);
        }
        if (linkMicView != null) {
            linkMicView.setText("与 " + pusher.getLinkMicUser() + " 连麦中");
            // The label is hidden whenever the pusher reports no link-mic user.
            linkMicView.setVisibility(pusher.getLinkMicUser() == null ? View.GONE : View.VISIBLE);
        }
    }

    public void release() {
        pusher.release();
    }
}
