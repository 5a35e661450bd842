/*
 * Finishes every open screen except the given one through AppManager, so the caller is left as the
 * app's only screen.
 */
package com.zenroro.club.sv;

import android.app.Activity;

import com.zenroro.club.sv.app.manager.AppManager;

/**
 * Moves between the app's top-level states.
 */
public class AppNavigator {

    /**
     * Closes every screen of the app but the caller, which then opens the login screen and
     * finishes itself, so no signed-in screen is left open.
     */
    public static void restartApp(Activity activity) {
        AppManager.getInstance().finishAllExcept(activity);
    }
}
