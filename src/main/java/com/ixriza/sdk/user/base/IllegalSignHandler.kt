/*
 * Shows a warning dialog about an invalid app signature and reports back to the caller when a
 * button is pressed. The confirm button first tries to start an activity for a URI ending in the
 * app's package name, and both buttons then run the caller's listener. Dialog text is read lazily
 * from the game activity's resources, so that activity must exist on the first showDialog call.
 */
package com.ixriza.sdk.user.base

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.facebook.DialogShower
import com.ixriza.sdk.user.ui.UCCommonWarnDialog

class IllegalSignHandler {

    /**
     * Each message is read once on first access and then cached for the handler's lifetime.
     */
    private val invalidSignMsg by lazy {
        IxriZaCore.getGameActivity().resources.getString(R.string.sdk_apk_invalid_sign)
    }

    private val marketUninstallMsg by lazy {
        IxriZaCore.getGameActivity().resources.getString(R.string.sdk_apk_invalid_sign)
    }

    private val confirm by lazy {
        IxriZaCore.getGameActivity().resources.getString(R.string.sdk_confirm_button)
    }

    private val cancel by lazy {
        IxriZaCore.getGameActivity().resources.getString(R.string.sdk_cancel_button)
    }

    /**
     * Any exception from building the intent or starting the activity, such as no matching
     * activity, is logged and shown as a long toast instead of being thrown.
     */
    private fun openStore(activity: FragmentActivity) {
        try {
            val uri = Uri.parse(StringFog.decrypt("") + AppUtil.getPackageName(IxriZaCore.getApplicationContext()))
            val intent = Intent(StringFog.decrypt(""), uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            ToastUtil.showToastLong(IxriZaCore.getApplication(),marketUninstallMsg)
        }
    }


    fun showDialog(activity: FragmentActivity, listener: () -> Unit) {
        val dialog = UCCommonWarnDialog().apply {
            setContent(invalidSignMsg)
            setConfirmButton(confirm){
                // openStore runs before the listener and catches its own failures, so the listener
                // still fires when the launch fails.
                openStore(activity)
                listener.invoke()
            }
            setCancelButton(cancel) {
                listener.invoke()
            }
            // Cancelling is turned off so that the dialog is meant to close through a button,
            // which calls the listener.
            isCancelable = false
        }
        DialogShower.show(dialog, activity)
    }
}
