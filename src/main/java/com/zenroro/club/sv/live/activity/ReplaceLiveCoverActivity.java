/*
 * Lets the user replace the live cover. onCreate shows the incoming cover and its review state;
 * picking an image copies it into the cache directory and previews it, and saving posts that file
 * with the live type to upload_cover. On a result of 1 the answer's cover and bg_statue go back to
 * the caller and the screen finishes; a refusal shows its message and a network failure a generic
 * toast.
 */
package com.zenroro.club.sv.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.LiveStatusResponse;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequests;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.room.manager.RoomLiveManager;
import com.zenroro.club.sv.utils.AppUtils;
import com.xianmoliao.wtmljy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the live cover it is given ("live_cover_url", review state "live_cover_state") and lets
 * the user pick a picture for a new one. Saving uploads it as the cover of the current live type
 * and returns the server's answer, "live_cover_path" (its URL) and "live_cover_state" (0: the new
 * cover awaits review), with RESULT_OK.
 */
public class ReplaceLiveCoverActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static final int PICK_IMAGE = 1;
    private ImageView coverView;
    private TextView stateView;
    /**
     * Absolute path of the copied image; null until a pick succeeds, and the save button refuses
     * to upload while it is.
     */
    private String coverPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_live_cover);
        ((TextView) findViewById(R.id.top_title)).setText("更换封面");
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        coverView = findViewById(R.id.cover_image);
        stateView = findViewById(R.id.cover_state);
        String url = getIntent().getStringExtra("live_cover_url");
        if (!TextUtils.isEmpty(url)) {
            AppUtils.loadImage(this, url, R.drawable.default_img_bg, coverView);
        }
        // A missing state extra counts as 0, shown as in review.
        showState(getIntent().getIntExtra("live_cover_state", 0));
        findViewById(R.id.cover_pick).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        findViewById(R.id.cover_save).setOnClickListener(v -> {
            if (coverPath == null) {
                AppUtils.toast("请先选择一张图片");
                return;
            }
            uploadCover();
        });
    }

    private void uploadCover() {
        RequestParams params = new RequestParams(AppUtils.createParams());
        // 0 for a video live and 1 otherwise, so the cover is stored for the live type now
        // current.
        params.put("live_type", RoomLiveManager.getInstance().isVideoLive() ? 0 : 1);
        try {
            // Fails when the copied file no longer exists, reported before any request is sent.
            params.put("cover", new File(coverPath));
        } catch (FileNotFoundException e) {
            AppUtils.toast("图片读取失败");
            return;
        }
        // The dialog is dismissed in both callbacks, so it closes whatever the answer.
        loading();
        HttpRequests.post(ApiUrls.buildUrl("/live/upload_cover"), params, new JsonResponseHandler(LiveStatusResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    // The handler was built with LiveStatusResponse.class, so the answer is that
                    // type.
                    LiveStatusResponse.LiveStatus cover = ((LiveStatusResponse) response).getData();
                    setResult(Activity.RESULT_OK, new Intent().putExtra("live_cover_path", cover.getCover())
                            .putExtra("live_cover_state", cover.getBg_statue()));
                    finish();
                } else {
                    AppUtils.toast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                AppUtils.toast(getString(R.string.fail_to_net));
            }
        });
    }

    private void showState(int state) {
        stateView.setText(state == 1 ? "审核通过" : "审核中");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picker returns a content URI while the upload takes a File, so the image is
            // copied into a timestamped file in the cache directory.
            File file = new File(getCacheDir(), "live_cover_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB blocks until read signals the end.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                AppUtils.toast("图片读取失败");
                // On a failed copy coverPath keeps its earlier value, so a previous pick can still
                // be saved.
                return;
            }
            coverPath = file.getAbsolutePath();
            AppUtils.loadImage(this, Uri.fromFile(file).toString(), R.drawable.default_img_bg, coverView);
            // A newly picked image has not been reviewed, so the state shows in review.
            showState(0);
        }
    }
}
