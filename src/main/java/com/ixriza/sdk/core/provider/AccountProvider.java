package com.ixriza.sdk.core.provider;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.entry.activity.UserActivityManager;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * The logged-in account as the rest of the SDK sees it.
 */
public class AccountProvider {

    public static String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    public static String getSessionId() {
        String sessionId = AccountManager.getInstance().getSessionId();
        return sessionId == null ? "" : sessionId;
    }

    /** The logged-in account as JSON, or "" when none is. */
    public static String getAccountInfo() {
        IxriZaUserInfo info = AccountManager.getInstance().getIxriZaUserInfo();
        return info == null ? "" : GsonUtil.toJsonStr(info);
    }

    /** Tells the player the account was deleted; confirming opens the login screen. */
    public static void showAccountDeletedHintDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.sdk_uc_account_deleted_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> UserActivityManager.skipToThirdPartyLoginActivity(activity, false))
                .show();
    }
}
