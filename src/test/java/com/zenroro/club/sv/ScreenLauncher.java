/*
 * Runs under Robolectric as a JUnit method on a 360 by 720 dp xhdpi screen, which is 720 by 1440
 * px, with native graphics so that drawing gives real pixels. It starts the shared API server,
 * signs in an account and builds the named activity with the intent extras, then pumps the main
 * looper for two seconds so that HTTP answers are handled. After that it prints the visible texts
 * and draws the activity and every dialog still showing into one bitmap, saved as a PNG.
 */
package com.zenroro.club.sv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: not a test. Starts the API stand-in, stores a session, launches the screen named by
 * -Dscreen (extras from -Dextras=key=value,...; -Duid picks the account), lets its requests
 * finish, prints the texts on screen and of each dialog that is up, and writes
 * target/screens/NAME.png with the dialogs drawn over the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ScreenLauncher {
    /**
     * Each package is tried in turn and the loop does not stop at a hit, so if two packages have
     * the same class name, the later one wins.
     */
    private static final String[] PACKAGES = {"my.activity", "settings.activity", "room.activity", "live.activity", "login.activity"};

    @Test
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "HelpActivity");
        TestSupport.server();
        TestSupport.signIn(Integer.parseInt(System.getProperty("uid", "10001")));
        Class<?> type = null;
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName("com.zenroro.club.sv." + pkg + "." + screen);
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("no screen " + screen);
        }
        Intent intent = new Intent();
        // "a=1,b=true" gives the string extra "1" and the boolean extra true. The split limit of 2
        // keeps later '=' signs in the value, a pair without '=' is skipped, and an empty property
        // gives one empty pair that is also skipped.
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].equals("true") || kv[1].equals("false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        // setup takes the activity through create, start, resume and visible before anything is
        // read.
        Activity activity = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            // Answers to the screen's requests arrive as main-looper tasks, so the looper is idled
            // every 20 ms for the two seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The shown-dialogs list can also hold dialogs that have since been dismissed, hence the
        // isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("== dialog");
                printTexts(window);
                canvas.save();
                // Centres the dialog over the screen: a 600 px wide dialog on the 720 px screen is
                // shifted 60 px right.
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File out = new File("target/screens/" + screen + ".png");
        // Creates target/screens under the working directory if it does not exist.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Skips invisible and gone views together with all their children, so hidden labels are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
