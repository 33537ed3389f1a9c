/*
 * Maps payment result codes to string resources and reads them through a stored application
 * context, or the core's one until initialize runs.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;

import com.ixriza.sdk.core.IxriZaCore;

/** The texts of payment's result codes (PurchaseCallback.onComplete), from the game's resources. */
public final class PaymentHelper {

    private static final SparseIntArray MESSAGES = new SparseIntArray();
    /**
     * Holds the application context rather than the activity, so the activity it came from is not
     * kept alive.
     */
    private static Context context;

    static {
        MESSAGES.put(0, R.string.ixriza_pay_msg_ok);
        MESSAGES.put(1, R.string.ixriza_pay_msg_item_unavailable);
        MESSAGES.put(2, R.string.ixriza_pay_msg_canceled);
        MESSAGES.put(3, R.string.ixriza_pay_msg_invalid);
        MESSAGES.put(4, R.string.ixriza_pay_msg_not_supported);
        MESSAGES.put(5, R.string.ixriza_pay_msg_error);
        MESSAGES.put(6, R.string.ixriza_pay_msg_network);
        MESSAGES.put(7, R.string.ixriza_pay_msg_billing_unavailable);
        MESSAGES.put(8, R.string.ixriza_pay_msg_owned);
        MESSAGES.put(10, R.string.ixriza_pay_msg_owned_restoring);
        MESSAGES.put(11, R.string.ixriza_pay_msg_pending);
        MESSAGES.put(100, R.string.ixriza_pay_msg_check_failed);
        MESSAGES.put(1000, R.string.ixriza_pay_msg_closed);
    }

    public static void initialize(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static String getMessage(int code) {
        Context c = context != null ? context : IxriZaCore.getApplicationContext();
        // An absent code reads as 0, which is never a resource id; then, or with no context at
        // all, the number itself is returned as text, so code 9 gives "9".
        int id = MESSAGES.get(code);
        return c == null || id == 0 ? String.valueOf(code) : c.getString(id);
    }
}
