/*
 * Builds a title-less dialog from the dialog_common layout with a message and two buttons that
 * start hidden. setPositiveButton and setNegativeButton share setButton, which sets text and click
 * listener and reveals the button, so a dialog shows only the buttons its caller set.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.xianmoliao.wtmljy.R;

/**
 * A message with a negative and a positive button. A button shows only once it is set.
 */
public class CommonDialog extends Dialog {
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public CommonDialog(Context context) {
        super(context);
        // Must precede setContentView, as Android requires window features to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        messageView = findViewById(R.id.dialog_message);
        positiveButton = findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    /**
     * Calling it again for the same button replaces its text and listener.
     */
    private void setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
