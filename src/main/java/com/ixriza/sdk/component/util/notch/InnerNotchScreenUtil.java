package com.ixriza.sdk.component.util.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

/** The display cutout (notch) of an activity's window. */
public class InnerNotchScreenUtil {

    /** The window's cutout, or null before Android 9 or while the window has no insets yet. */
    public static InnerNotchProperty getNotchProperty(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return new InnerNotchProperty(false, 0, new Rect());
        }
        Rect safe = new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        int height = Math.max(Math.max(safe.left, safe.right), Math.max(safe.top, safe.bottom));
        return new InnerNotchProperty(!cutout.getBoundingRects().isEmpty(), height, safe);
    }

    /** Whether the window draws into the cutout area (short edges or always). */
    public static boolean isExtendNotchArea(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        int mode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
        return mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
    }

    /** The status bar's height in pixels, 0 when the system names none. */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
