/*
 * Registers one connectivity receiver and turns each change into a call on the listener:
 * NO_NETWORK when no connected network remains, MOBILE when a connection exists but is not Wi-Fi.
 * A change to Wi-Fi produces no call. Only the receiver from the last register call is kept, and
 * unregister removes that one.
 */
package com.zenroro.club.sv.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * Tells one listener when the network is lost (NO_NETWORK) or the device moves to mobile data
 * (MOBILE).
 */
public class NetStateUtil {
    public static final int NO_NETWORK = 997;
    public static final int MOBILE = 999;

    private static BroadcastReceiver receiver;

    public interface NetStateListener {
        void onNetStateChanged(int state);
    }

    public static void register(Context context, final NetStateListener listener) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast on registering is the state already known, not a change.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    listener.onNetStateChanged(NO_NETWORK);
                } else if (!NetworkUtils.isWifi(context)) {
                    // For example, moving from Wi-Fi to mobile data finds a network that is not
                    // Wi-Fi and reports MOBILE.
                    listener.onNetStateChanged(MOBILE);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The flag argument exists from API 33; older versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
