/*
 * Shows the end-of-live figures that callers pass in as ready-made strings through the setters.
 * Every way of dismissing the dialog finishes the owner activity if setOwner was called first, so
 * the summary is the last thing on that screen.
 */
package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.xianmoliao.wtmljy.R;

/**
 * The summary of a live that ended: time, cash, gold, new fans and views. Closing it closes its
 * owner screen.
 */
public class EndLiveDialog extends Dialog {
    private Activity owner;

    public EndLiveDialog(Activity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_end_live);
        findViewById(R.id.end_live_close).setOnClickListener(v -> dismiss());
        // Tied to dismissal rather than to the close button, so the back key or any other
        // dismissal also finishes the owner.
        setOnDismissListener(d -> {
            if (owner != null) {
                owner.finish();
            }
        });
    }

    public void setOwner(Activity owner) {
        this.owner = owner;
    }

    /**
     * Each setter writes its string into the matching view without formatting it.
     */
    public void setLiveTime(String time) {
        ((TextView) findViewById(R.id.end_live_time)).setText(time);
    }

    public void setCashNum(String cash) {
        ((TextView) findViewById(R.id.end_live_cash)).setText(cash);
    }

    public void setGoldNum(String gold) {
        ((TextView) findViewById(R.id.end_live_gold)).setText(gold);
    }

    public void setFansNum(String fans) {
        ((TextView) findViewById(R.id.end_live_fans)).setText(fans);
    }

    public void setViewNum(String views) {
        ((TextView) findViewById(R.id.end_live_views)).setText(views);
    }
}
