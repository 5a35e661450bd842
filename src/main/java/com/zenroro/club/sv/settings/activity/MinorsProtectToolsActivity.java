/*
 * Shows the minor-protection tools screen, whose single button opens a confirmation dialog.
 * Confirming logs the user out, restarts the app, opens the login screen and finishes this
 * activity. Cancelling, or touching outside the dialog, only closes it.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenroro.club.sv.AppNavigator;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.xianmoliao.wtmljy.R;

/**
 * 未成年人保护工具
 */
public class MinorsProtectToolsActivity extends BaseActivity implements View.OnClickListener {

    public void initViews() {
        TextView title = findViewById(R.id.top_title);
        title.setText("未成年人保护工具");
        findViewById(R.id.top_back).setOnClickListener(this);
        // The one action button; it opens the confirmation dialog below rather than acting
        // directly.
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minors_protect_tools);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {//未成年人保护工具
            case R.id.top_back:
                finish();
                break;
            case R.id.btn:
                showConfirmDialog();
                break;
        }
    }

    /**
     * 二次确认开启未成年人保护，确认后退出登录
     */
    private void showConfirmDialog() {

        final CommonDialog confirmDialog = new CommonDialog(this);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setMessage("开启未成年人保护后账号将会退出登录，是否开启？");
        // The session is cleared first, then the app restarts and the login screen opens. This is
        // the same order AccountLogoutActivity uses after a successful cancellation.
        confirmDialog.setPositiveButton(getResources().getString(R.string.btn_ok), view -> {
            confirmDialog.dismiss();
            AppSession.getInstance().logout();
            AppNavigator.restartApp(this);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
            finish();
        });
        // Cancel changes nothing and only closes the dialog.
        confirmDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), view -> confirmDialog.dismiss());
        confirmDialog.show();
    }
}
