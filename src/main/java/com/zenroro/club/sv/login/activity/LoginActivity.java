/*
 * Shows the activity_login layout and otherwise inherits only BaseActivity's progress dialog.
 */
package com.zenroro.club.sv.login.activity;

import android.os.Bundle;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.xianmoliao.wtmljy.R;

/**
 * The sign-in screen that sign-out leads to. Signing in itself lies outside this part of the app.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
