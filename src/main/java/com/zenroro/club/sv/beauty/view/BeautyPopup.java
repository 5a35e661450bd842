/*
 * Shows a slider in a popup and keeps it in step with one live fragment. bindFragment copies the
 * fragment's current level into the slider, and later slider moves call setBeautyLevel on that
 * fragment; before any bind the slider moves without effect.
 */
package com.zenroro.club.sv.beauty.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zenroro.club.sv.room.fragment.RoomStartLiveFragment;
import com.xianmoliao.wtmljy.R;

/**
 * The beauty panel: a level slider that sets the bound live fragment's beauty level.
 */
public class BeautyPopup extends PopupWindow {
    private final SeekBar levelBar;
    private RoomStartLiveFragment fragment;

    public BeautyPopup(Context context) {
        // The last argument makes the popup focusable, so it takes input while open.
        super(LayoutInflater.from(context).inflate(R.layout.popup_beauty, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        View view = getContentView();
        levelBar = view.findViewById(R.id.beauty_level);
        levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fragment != null) {
                    fragment.setBeautyLevel(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void bindFragment(RoomStartLiveFragment fragment) {
        // Assigned before setProgress: setProgress fires onProgressChanged when the value changes,
        // and that call then sends the new fragment its own level back rather than reaching a
        // previous fragment.
        this.fragment = fragment;
        levelBar.setProgress(fragment.getBeautyLevel());
    }
}
