/*
 * Base for full-screen dialogs: subclasses build content in setup once the view exists, and full
 * screen is reapplied on resume and after showing.
 */
package com.ixriza.sdk.user.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.ixriza.sdk.user.base.util.fullScreen
import com.ixriza.sdk.user.base.util.hideNavigation

abstract class BaseUCFullScreenDialogFragment: BaseDialogFragment() {

    /**
     * Runs from onViewCreated after the base class's own view setup, so the view is available.
     */
    abstract fun setup()

    fun closeDialog() {
        // The state-loss-tolerant dismiss lets closing work even after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        hideNavigation()
    }

    override fun onResume() {
        super.onResume()
        fullScreen()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        setup()

        // The window stays unfocusable until the dialog is shown.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog?.setOnShowListener(object: DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface?) {
                // Once shown, clearing the flag lets the dialog take input, and full screen is
                // applied to the visible window.
                dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                this@BaseUCFullScreenDialogFragment.fullScreen()
            }
        })
    }
}
