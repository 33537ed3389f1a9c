package com.ixriza.sdk.component.util;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/** Facts about the device's screen. */
public class DeviceUtil {

    /** The display's rotation (Surface.ROTATION_*), ROTATION_0 without a context. */
    public static int getScreenRotation(Context context) {
        if (context == null) {
            return Surface.ROTATION_0;
        }
        Display display = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                display = context.getDisplay();
            } catch (UnsupportedOperationException e) {
                // not a visual context: fall back to the window manager's display
            }
        }
        if (display == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            display = wm == null ? null : wm.getDefaultDisplay();
        }
        return display == null ? Surface.ROTATION_0 : display.getRotation();
    }
}
