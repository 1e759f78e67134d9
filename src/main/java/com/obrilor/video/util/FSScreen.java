/*
 * Reads the display metrics of a context's resources for pixel width, height and density, and
 * converts pixels to density-independent pixels.
 */
package com.obrilor.video.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class FSScreen {

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return getMetrics(context).density;
    }

    public static int px2dip(Context context, float px) {
        // Rounds to the nearest value by adding 0.5 before truncating: 300 px at density 2.0 gives
        // 150, and 301 px gives 151.
        return (int) (px / getScreenDensity(context) + 0.5f);
    }
}
