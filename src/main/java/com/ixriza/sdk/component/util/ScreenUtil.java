package com.ixriza.sdk.component.util;

import android.content.Context;
import android.graphics.Point;

/** The screen's size in pixels. */
public class ScreenUtil {

    /** The screen's width (x) and height (y). */
    public static Point getScreenSize(Context context) {
        return new Point(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
