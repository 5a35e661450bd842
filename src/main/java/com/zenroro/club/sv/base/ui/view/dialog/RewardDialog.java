/*
 * Builds a CommonDialog whose message embeds the cash and gold counts, for example cash 12 and
 * gold 300, with one button that dismisses it.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.content.Context;

import com.xianmoliao.wtmljy.R;

/**
 * Tells the anchor what a live earned: cash and gold.
 */
public class RewardDialog extends CommonDialog {

    public RewardDialog(Context context, int cash, int gold) {
        super(context);
        setMessage("恭喜！本场直播获得现金 " + cash + "，金币 " + gold);
        setPositiveButton(context.getString(R.string.btn_ok), v -> dismiss());
    }
}
