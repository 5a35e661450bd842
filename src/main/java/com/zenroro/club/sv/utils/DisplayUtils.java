/*
 * Keeps the screen height and density that init reads, for converting dp sizes to pixels.
 */
package com.zenroro.club.sv.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size and density, read once when the app starts.
 */
public class DisplayUtils {
    public static int screenHeight;
    private static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int dip2px(float dp) {
        // Rounds to the nearest pixel: 8 dp at density 1.5 is 12.0, plus 0.5 gives 12.5, which
        // casts to 12 px. Before init, density is 1, so 8 dp gives 8 px.
        return (int) (dp * density + 0.5f);
    }
}
