/*
 * Reads the decor view's current root insets, so a later call can answer differently as the bar
 * appears or hides.
 */
package com.ixriza.sdk.social.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/** Whether the activity's window shows the navigation bar now: 2 shown, 1 hidden. */
public class NavigationModeResolver {

    public static int resolve(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null while the decor view is not attached to a window.
        if (insets == null) {
            return 1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return insets.isVisible(WindowInsets.Type.navigationBars()) ? 2 : 1;
        }
        // Before Android 11, any bottom system inset above zero counts as a shown bar.
        return insets.getSystemWindowInsetBottom() > 0 ? 2 : 1;
    }
}
