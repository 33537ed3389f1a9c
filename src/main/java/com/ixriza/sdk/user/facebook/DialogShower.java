package com.ixriza.sdk.user.facebook;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/** Shows a dialog fragment over the activity, on the main thread. */
public class DialogShower {

    public static void show(final DialogFragment dialog, final FragmentActivity activity) {
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> dialog.showNow(activity.getSupportFragmentManager(),
                dialog.getClass().getSimpleName()));
    }
}
