package com.ixriza.sdk.user;

import android.app.Activity;

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

/**
 * Base of the sign-in APIs: the progress dialog shown while an authorization runs.
 */
public abstract class BaseApi {

    private final SimpleProgressDialogHelper dialogHelper = new SimpleProgressDialogHelper();

    public void showDialog(Activity activity) {
        dialogHelper.show(activity);
    }

    public void hideDialog() {
        dialogHelper.dismiss();
    }
}
