/*
 * Shows a non-cancelable warning dialog with a given error message and a title. Its only button
 * exits through the account provider service, which is looked up lazily from ServiceLocator.
 */
package com.ixriza.sdk.user.base

import androidx.fragment.app.FragmentActivity

import com.ixriza.sdk.service.provider.AccountProviderService
import com.ixriza.sdk.user.facebook.DialogShower
import com.ixriza.sdk.user.facebook.ServiceLocator
import com.ixriza.sdk.user.ui.UCCommonWarnDialog

import kotlin.jvm.JvmStatic

object RestrictHandler {
    /**
     * Resolved on the first click of the quit button; a null lookup makes that button do nothing.
     */
    private val ucService by lazy {
        ServiceLocator.getService(AccountProviderService::class.java)
    }

    @JvmStatic
    fun showRestrictDialog(activity: FragmentActivity, errorMsg: String) {
        val dialog = UCCommonWarnDialog()
        dialog.setContent(errorMsg)
        val quitText = activity.resources.getString(R.string.sdk_uc_restrict_quit)
        dialog.setConfirmButton(quitText) {
            ucService?.exit()
        }

        dialog.setGravity(1)

        val alertTitle = activity.resources.getString(R.string.sdk_tips_title)
        dialog.setTitle(alertTitle)
        // Without a cancel path, the quit button is the only way to leave the dialog.
        dialog.setCancelable(false)
        DialogShower.show(dialog, activity)
    }

}
