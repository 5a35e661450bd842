/*
 * Drives the permission-description screen and the web screen under Robolectric. The first test
 * grants only the camera permission and lays out the list so that its rows exist as child views.
 * It then checks each row's state label, what each tap starts, and that the back arrow finishes
 * the screen. The second test starts the web screen with a title extra and a page extra, and
 * checks that the title shows and the page is loaded.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.my.activity.PrivilegeDesActivity;
import com.zenroro.club.sv.base.ui.view.ProgressWebView;
import com.xianmoliao.wtmljy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivilegeDesActivityTest {

    @Test
    public void rowsShowGrantStateAndOpenSettingsAndRules() {
        // The grant comes before the activity is built so that the screen sees it from the start.
        // With only this permission granted, row 2 reads as already enabled and row 0 still offers
        // to go to settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PrivilegeDesActivity activity = Robolectric.buildActivity(PrivilegeDesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.privilege_des_list);
        // A RecyclerView creates child views only when it is laid out, so this measure and layout
        // must happen before getChildAt can return rows. The 1000 by 4000 box is tall enough for
        // all five rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("去设置", text(list, 0, R.id.item_permission_list_tv_go));
        assertEquals("已开启", text(list, 2, R.id.item_permission_list_tv_go));

        list.getChildAt(0).findViewById(R.id.item_permission_list_setting).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // start that the following tap makes.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.xianmoliao.wtmljy", settings.getDataString());

        list.getChildAt(1).findViewById(R.id.item_permission_list_tv_content).performClick();
        Intent rule = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("http://news.example/?p=3510", rule.getStringExtra("hall_master_data"));

        activity.findViewById(R.id.top_back_img).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webScreenShowsTitleAndLoadsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5WebViewActivity.class)
                .putExtra("title", "权限管理").putExtra("hall_master_data", "http://news.example/?p=3498");
        H5WebViewActivity activity = Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().get();
        assertEquals("权限管理", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        ProgressWebView webView = activity.findViewById(R.id.h5_webview);
        assertEquals("http://news.example/?p=3498", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * row is a child index, not an adapter position. The two match here only because the list is
     * laid out from the top and never scrolled.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
