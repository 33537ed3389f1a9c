/*
 * Reads screen metrics from a context's resources. For an activity it also measures the navigation
 * bar as the gap between the display's real size and the size its window can use.
 */
package com.ixriza.sdk.component.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** The screen's size in pixels. */
public class ScreenUtil {

    /** The screen's width (x) and height (y). */
    public static Point getScreenSize(Context context) {
        return new Point(getScreenWidth(context), getScreenHeight(context));
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Pixels to density-independent pixels, rounded. */
    public static int px2dp(Context context, float px) {
        // Divides by the density scale; for example 300 px at density 2.75 is 109.09, which rounds
        // to 109.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Height of the navigation bar the activity's window shows now (0 when hidden). */
    public static int getCurrentNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        // The real metrics include the system decorations, while the plain metrics exclude the
        // navigation bar, so their difference is the bar.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the bar sits along a side, so the width gap counts; in portrait, for
        // example, a real height of 2400 and a usable height of 2280 give 120.
        int diff = landscape ? real.widthPixels - usable.widthPixels : real.heightPixels - usable.heightPixels;
        // Clamped so that a negative gap gives 0.
        return Math.max(diff, 0);
    }
}
