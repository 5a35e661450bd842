/*
 * Builds the in-live control layer over the stream and forwards each tap to the RoomBaseActivity
 * given by setRoomActivity. The camera and flash taps re-read the flash state from the activity
 * afterwards, and RoomLiveManager's live type decides whether the camera controls appear.
 */
package com.zenroro.club.sv.room.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenroro.club.sv.room.activity.RoomBaseActivity;
import com.zenroro.club.sv.room.manager.RoomLiveManager;
import com.xianmoliao.wtmljy.R;

/**
 * The layer over a live: the in-live controls (camera, flash and beauty for a video live, exit)
 * and the preparing note shown until the stream starts.
 */
public class RoomMainFragment extends Fragment {
    private RoomBaseActivity roomActivity;
    private View preparingView;
    private TextView flashButton;

    /**
     * Must be called before any control is tapped, since every click handler calls this activity.
     */
    public void setRoomActivity(RoomBaseActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_main, container, false);
        preparingView = view.findViewById(R.id.room_main_preparing);
        flashButton = view.findViewById(R.id.room_main_flash);
        view.findViewById(R.id.room_main_camera).setOnClickListener(v -> {
            roomActivity.switchCamera();
            // The label is re-read from the activity after each action instead of being flipped
            // here, so it always shows the state the activity reports.
            showFlash();
        });
        flashButton.setOnClickListener(v -> {
            roomActivity.toggleFlash();
            showFlash();
        });
        view.findViewById(R.id.room_main_beauty).setOnClickListener(v -> roomActivity.showBeautyPanel(true, v));
        view.findViewById(R.id.room_main_exit).setOnClickListener(v -> roomActivity.requestExit());
        if (RoomLiveManager.getInstance().isAudioLive()) {
            // An audio live has no camera: as on the start screen, its controls are hidden.
            view.findViewById(R.id.room_main_camera).setVisibility(View.GONE);
            flashButton.setVisibility(View.GONE);
            view.findViewById(R.id.room_main_beauty).setVisibility(View.GONE);
        }
        return view;
    }

    private void showFlash() {
        flashButton.setText(roomActivity.isFlashOn() ? "闪光灯开" : "闪光灯关");
    }

    /**
     * Works only after onCreateView has set preparingView; a call before then throws
     * NullPointerException.
     */
    public void setPreparing(boolean preparing) {
        preparingView.setVisibility(preparing ? View.VISIBLE : View.GONE);
    }
}
