/*
 * Reads the active network through ConnectivityManager; every check treats a missing or
 * unconnected network as none.
 */
package com.zenroro.club.sv.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network connection.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which both callers test before use.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        // Shares getNetType's connected check, so a Wi-Fi network that is not yet connected gives
        // -1 and counts as not Wi-Fi.
        return getNetType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /** The connected network's ConnectivityManager type, or -1 with none. */
    public static int getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
