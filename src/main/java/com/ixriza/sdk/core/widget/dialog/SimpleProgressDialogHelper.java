/*
 * Keeps at most one showing dialog per helper: show builds a non-cancellable dialog that holds
 * only a ProgressBar on a transparent window, and dismiss closes that dialog and forgets it.
 */
package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A spinner over the screen while a call runs; the player can't dismiss it.
 */
public class SimpleProgressDialogHelper {

    private Dialog dialog;

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the activity's window is gone already
            }
        }
        // Cleared even when nothing was showing, so the next show always builds a fresh Dialog.
        dialog = null;
    }
}
