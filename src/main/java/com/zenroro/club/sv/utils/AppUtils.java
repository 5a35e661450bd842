/*
 * Static helpers used across screens: the uid and token parameters for API requests, short toasts,
 * showing and hiding the keyboard, and Glide image loading with an optional placeholder.
 */
package com.zenroro.club.sv.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenroro.club.sv.app.AppContext;
import com.zenroro.club.sv.common.session.AppSession;

import java.util.HashMap;

/**
 * Small UI and request helpers shared by the screens.
 */
public class AppUtils {

    /** The parameters every API request carries: the session's uid and token. */
    public static HashMap<String, String> createParams() {
        HashMap<String, String> params = new HashMap<>();
        // The uid is turned into text, so 10001 becomes "10001".
        params.put("uid", String.valueOf(AppSession.getInstance().getUid()));
        params.put("token", AppSession.getInstance().getToken());
        return params;
    }

    public static void toast(String message) {
        // Uses the application context, so callers without an activity, such as HTTP callbacks,
        // can still show a toast.
        Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void toggleSoftInput(boolean show, Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding works through the view's window token, so the view must be attached to a
            // window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Loads an image into the view, showing the placeholder resource (0: none) until it arrives. */
    public static void loadImage(Context context, String url, int placeholder, ImageView view) {
        // A placeholder of 0 becomes a null drawable, so nothing is shown until the image arrives.
        Glide.with(context).load(url).placeholder(placeholder == 0 ? null : context.getDrawable(placeholder)).into(view);
    }
}
