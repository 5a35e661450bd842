/*
 * Starts the web screen on the customer-service page, passing the title and URL under the extra
 * keys H5WebViewActivity reads.
 */
package com.zenroro.club.sv.common.navigation;

import android.app.Activity;
import android.content.Intent;

import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;

/**
 * Opens screens that several parts of the app lead to.
 */
public class JumpHelper {

    /** The customer-service page, in the web screen. */
    public static void openCustomerService(Activity activity) {
        Intent intent = new Intent(activity, H5WebViewActivity.class);
        intent.putExtra("title", "客服");
        intent.putExtra("hall_master_data", ApiUrls.buildUrl("/h5/customer_service"));
        activity.startActivity(intent);
    }
}
