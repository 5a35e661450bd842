/*
 * Runs the account cancellation screen in one of two modes, picked by the "phone" intent extra.
 * Without a phone, it posts the typed password to the password-check endpoint. On success it opens
 * a new instance of itself carrying the phone value returned in the response message. With a
 * phone, it requests an SMS code on start, shows a resend countdown on the code button, and posts
 * the typed code to the cancellation endpoint. Success clears the session, restarts the app and
 * shows the login screen, and countDownTimer is shared between the send-code callback and
 * onDestroy.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.AppNavigator;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.app.AppContext;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequests;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.utils.AppUtils;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.luck.picture.lib.tools.DoubleUtils;
import com.xianmoliao.wtmljy.R;

import java.util.HashMap;

public class AccountLogoutActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private EditText inputEdit;
    private TextView getCodeButton, submitButton;

    /**
     * Bound phone number from the launching intent. Empty or null selects password mode, and
     * onCreate and onClick both branch on it.
     */
    private String phone;
    /**
     * Resend countdown, null until the first successful code request. It is replaced on each
     * success and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * 验证密码
     */
    private void checkPassword() {
        // Opens the progress dialog; both callbacks below dismiss it, so a network failure and a
        // server reply each close it.
        loading(false);
        HashMap<String, String> params = AppUtils.createParams();
        params.put("password", inputEdit.getText().toString());
        HttpRequests.post(ApiUrls.buildUrl("/passport/checkPwd"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgressDialog();
                        AppUtils.toast(AppContext.getContext().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        // Result 1 means the password was accepted. The server's message is then
                        // forwarded as the phone extra, so the next instance opens in code mode.
                        // Any other result shows the message as a toast.
                        if (response.getResult() == 1) {
                            Intent intent = new Intent(AccountLogoutActivity.this, AccountLogoutActivity.class);
                            intent.putExtra("phone", response.getMsg());
                            startActivity(intent);
                        } else {
                            AppUtils.toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 发送手机验证码
     */
    private void sendPhoneCode() {
        loading(false);
        HashMap<String, String> params = AppUtils.createParams();
        params.put("code_type", "11");
        HttpRequests.post(ApiUrls.buildUrl("/passport/phone_code"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgressDialog();
                        AppUtils.toast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            // A timer left from an earlier request would keep rewriting the button
                            // label; cancelling it leaves only the new timer in charge.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }

                            countDownTimer = new CountDownTimer(1000 * 180, 1000) {
                                @Override
                                public void onFinish() {
                                    getCodeButton.setText("重新发送");
                                    getCodeButton.setClickable(true);
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Adding 500 before dividing rounds to the nearest second:
                                    // 179,980 ms left gives (179,980 + 500) / 1000 = 180, so the
                                    // label starts at 180S rather than 179S.
                                    int secs = (int) ((millisUntilFinished + 500) / 1000);
                                    getCodeButton.setText(secs + "S");
                                }
                            };

                            // The button stays unclickable until onFinish restores it with the
                            // resend label.
                            getCodeButton.setClickable(false);
                            countDownTimer.start();
                        } else {
                            AppUtils.toast(response.getMsg());
                        }
                    }
                });
    }


    /**
     * Only the back area and submit button get listeners here; the get-code button is wired in
     * onCreate, and only in phone mode.
     */
    private void initViews() {
        TextView topTitleTxt = findViewById(R.id.top_title);
        RelativeLayout backLayout = findViewById(R.id.top_back);
        backLayout.setOnClickListener(this);
        topTitleTxt.setText("账号注销");

        titleView = findViewById(R.id.activity_account_logout_title);
        inputEdit = findViewById(R.id.activity_account_logout_input);
        getCodeButton = findViewById(R.id.activity_account_logout_get_code);

        submitButton = findViewById(R.id.activity_account_logout_btn);
        submitButton.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_logout);

        initViews();

        phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {//未绑定手机号，进行密码验证
            titleView.setText("验证您的登录密码");
            // Combining the text class with the password variation makes the field mask what is
            // typed.
            inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            submitButton.setText("下一步");
            getCodeButton.setVisibility(View.GONE);
        } else {//已绑定手机号，进行验证码验证
            titleView.setText("请输入绑定手机号" + phone + "接收的验证码");
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            submitButton.setText("确认注销");
            getCodeButton.setVisibility(View.VISIBLE);
            getCodeButton.setOnClickListener(this);
            // The first code is requested as soon as the screen opens, with no tap needed.
            sendPhoneCode();
        }

        inputEdit.requestFocus();
        // The field is focused first so the soft keyboard opens on it.
        AppUtils.toggleSoftInput(true, this, inputEdit);
        inputEdit.setOnClickListener(this);
    }

    /**
     * 账号注销，手机号验证码
     */
    private void submitLogout() {
        loading(false);
        HashMap<String, String> params = AppUtils.createParams();
        // The input is sent as the SMS code with no local check, so an empty field is still posted
        // and the server decides.
        params.put("msg_code", inputEdit.getText().toString());
        HttpRequests.post(ApiUrls.buildUrl("/passport/cancer_submit"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgressDialog();
                        AppUtils.toast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        // On result 1 the session is cleared before the app restart. Then the
                        // login screen slides in and this activity finishes. Other results only
                        // show the server message.
                        if (response.getResult() == 1) {
                            AppSession.getInstance().logout();
                            AppNavigator.restartApp(AccountLogoutActivity.this);
                            Intent intent = new Intent(AccountLogoutActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
                            finish();
                        } else {
                            AppUtils.toast(response.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the code button after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_account_logout_get_code:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                sendPhoneCode();

                // falls through to the submit check
            case R.id.activity_account_logout_btn:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                // Same mode test as onCreate: with no phone the input holds a password, otherwise
                // an SMS code.
                if (TextUtils.isEmpty(phone)) {
                    checkPassword();
                } else {
                    submitLogout();
                }
                break;
            case R.id.activity_account_logout_input:
                // Tapping the field reopens the soft keyboard, for example after the user has
                // hidden it.
                AppUtils.toggleSoftInput(true, this, inputEdit);
                break;
        }
    }
}
