/*
 * Builds a CommonDialog holding the live_tips string with one button that dismisses it.
 */
package com.zenroro.club.sv.live.view;

import android.content.Context;

import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.xianmoliao.wtmljy.R;

/**
 * The rules of going live, shown before the first lives.
 */
public class LiveTipsDialog extends CommonDialog {

    public LiveTipsDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.live_tips));
        // No negative button is set, so only the confirm button shows.
        setPositiveButton(context.getString(R.string.btn_ok), v -> dismiss());
    }
}
