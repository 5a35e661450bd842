/*
 * Adds one call to CommonDialog that sets the message text and an OK button together.
 */
package com.zenroro.club.sv.room.view;

import android.content.Context;
import android.view.View;

import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.xianmoliao.wtmljy.R;

/**
 * A message with one OK button whose action the caller gives.
 */
public class MessageDialog extends CommonDialog {

    public MessageDialog(Context context) {
        super(context);
    }

    public void setMessage(String message, View.OnClickListener onOk) {
        setMessage(message);
        // The button label comes from R.string.btn_ok, and onOk is passed on as its click action.
        setPositiveButton(getContext().getString(R.string.btn_ok), onOk);
    }
}
