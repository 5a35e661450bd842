/*
 * Fetches the server's list of audio-live backgrounds the first time it is shown. It adds one
 * thumbnail per entry to a row in the layout, and tapping a thumbnail reports its id and URL to
 * the listener, then dismisses the dialog. The answer is parsed into BackgroundListResponse, whose
 * data holds the Background entries.
 */
package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequests;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.utils.AppUtils;
import com.zenroro.club.sv.utils.DisplayUtils;
import com.xianmoliao.wtmljy.R;

import java.util.List;

/**
 * Lists the audio-live backgrounds the server offers; choosing one reports its id and image.
 */
public class BackgroundDialog extends Dialog {
    private final Activity activity;
    private final LinearLayout listView;
    private OnBackgroundSelectedListener listener;

    public interface OnBackgroundSelectedListener {
        void onBackgroundSelected(int id, String url);
    }

    public static class BackgroundListResponse extends HttpBaseResponse {
        /**
         * Filled by the JSON handler's parse of the response; the code here only reads it.
         */
        private List<Background> data;
    }

    /**
     * One server entry: its id and its image URL, passed together to the listener.
     */
    static class Background {
        private int id;
        private String url;
    }

    public BackgroundDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_background);
        listView = findViewById(R.id.background_list);
    }

    public void setOnBackgroundSelectedListener(OnBackgroundSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // An empty row means no list has arrived yet, so a failed request or a non-success result
        // leaves it empty and the next show retries. Once filled, the row is kept for later shows
        // and no new request is sent.
        if (listView.getChildCount() == 0) {
            // Sends the session's uid and token, built by AppUtils.createParams, as the request
            // parameters.
            HttpRequests.post(ApiUrls.buildUrl("/live/liveradio/bg_list"), new RequestParams(AppUtils.createParams()),
                    new JsonResponseHandler(BackgroundListResponse.class) {
                        @Override
                        public void onSuccess(HttpBaseResponse response) {
                            // Only a result of 1 counts as success here; anything else shows the
                            // server's message as a toast.
                            if (response.getResult() == 1) {
                                // The handler was built with BackgroundListResponse.class, so the
                                // response has that type.
                                showBackgrounds(((BackgroundListResponse) response).data);
                            } else {
                                AppUtils.toast(response.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            AppUtils.toast(activity.getString(R.string.fail_to_net));
                        }
                    });
        }
    }

    private void showBackgrounds(List<Background> backgrounds) {
        for (Background background : backgrounds) {
            ImageView item = new ImageView(activity);
            // Each thumbnail is 60 by 100 dp with an 8 dp gap to its right; at density 2 that is
            // 120 by 200 px with a 16 px gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(60), DisplayUtils.dip2px(100));
            params.rightMargin = DisplayUtils.dip2px(8);
            item.setLayoutParams(params);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AppUtils.loadImage(activity, background.url, R.drawable.default_img_bg, item);
            // Each lambda captures the entry from its own loop pass, so a tap reports that
            // thumbnail's id and URL.
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBackgroundSelected(background.id, background.url);
                }
                // Dismisses even when no listener is set.
                dismiss();
            });
            listView.addView(item);
        }
    }
}
