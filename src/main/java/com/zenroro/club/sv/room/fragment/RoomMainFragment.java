package com.zenroro.club.sv.room.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenroro.club.sv.room.activity.RoomBaseActivity;
import com.xianmoliao.wtmljy.R;

/**
 * The layer over a live: the in-live controls (camera, flash, beauty, exit) and the preparing
 * note shown until the stream starts.
 */
public class RoomMainFragment extends Fragment {
    private RoomBaseActivity roomActivity;
    private View preparingView;
    private TextView flashButton;

    public void setRoomActivity(RoomBaseActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_main, container, false);
        preparingView = view.findViewById(R.id.room_main_preparing);
        flashButton = view.findViewById(R.id.room_main_flash);
        view.findViewById(R.id.room_main_camera).setOnClickListener(v -> roomActivity.switchCamera());
        flashButton.setOnClickListener(v -> {
            roomActivity.toggleFlash();
            flashButton.setText(roomActivity.isFlashOn() ? "闪光灯开" : "闪光灯关");
        });
        view.findViewById(R.id.room_main_beauty).setOnClickListener(v -> roomActivity.showBeautyPanel(true, v));
        view.findViewById(R.id.room_main_exit).setOnClickListener(v -> roomActivity.requestExit());
        return view;
    }

    public void setPreparing(boolean preparing) {
        preparingView.setVisibility(preparing ? View.VISIBLE : View.GONE);
    }
}
