/*
 * Keeps one shared API server, started on first use and reused across calls until stopServer.
 * signIn stores an account's uid and the server's token for it in AppSession, then clears the
 * click guard. settle and waitUntil pump the main looper, where HTTP answers are delivered, for a
 * set time or until a condition holds.
 */
package com.zenroro.club.sv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.luck.picture.lib.tools.DoubleUtils;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.common.session.AppSession;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/** Starts the API stand-in once, signs in its accounts and waits for requests to finish. */
public final class TestSupport {
    private static ApiServer server;

    /**
     * Synchronized, so concurrent first calls start only one server.
     */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                // Listens at ApiUrls.BASE_URL, so the app's requests reach it without any change
                // to the app.
                server = ApiServer.start(ApiUrls.BASE_URL);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static void stopServer() {
        server().stop();
        // Clearing the field lets the next server call start a new instance.
        server = null;
    }

    public static void signIn(int uid) {
        AppSession.getInstance().save(uid, server().token(uid));
        allowClick();
    }

    /** Lets the next tap through DoubleUtils' quick-repeat check. */
    public static void allowClick() {
        try {
            Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // The field is static, so it is set with a null target; 0 makes the next tap look long
            // after the last one.
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while, letting requests in flight finish. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Delegates to waitUntil, so a wait of 8000 ms or more fails on its 8-second limit instead
        // of returning.
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the condition holds, as HTTP answers arrive on it. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after each idle, so tasks already queued run before it
            // is read.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Throws AssertionError, which fails the calling test.
        fail("timed out waiting");
    }
}
