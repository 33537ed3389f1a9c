package com.ixriza.sdk.user.base

import android.os.Bundle
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.ui.BaseFragment
import com.ixriza.sdk.user.ui.UCCommonTipDialog

/**
 * Where a forgotten password leads: the reset screens by the ways the account (and the game's
 * integration) allow, or, where none can, a dialog that points the player to the help pages.
 */
object ResetPwdServiceManager {

    /** No account known: the reset screens of the integrated passports (the choice when both are). */
    @JvmStatic
    fun showResetPassword(fragment: BaseFragment, args: Bundle) {
        when {
            LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated() ->
                showResetPwdSelector(fragment, args)
            LoginTypeMananger.hasMobileIntegrated() -> fragment.openFragment(RouteUtil.MOBILE_RESET_PWD_FRAGMENT, args)
            else -> fragment.openFragment(RouteUtil.EMAIL_RESET_PWD_FRAGMENT, args)
        }
    }

    /** The choice between resetting by email and by mobile. */
    @JvmStatic
    fun showResetPwdSelector(fragment: BaseFragment, args: Bundle) {
        fragment.openFragment(RouteUtil.RESET_PASSWORD_SELECTOR_FRAGMENT, args)
    }

    /**
     * The password can't be reset here: [messageRes] says why, titled with the account [email];
     * its button opens the help pages at [dialogTag]. [noShowButton] leaves the cancel button out.
     */
    @JvmStatic
    @JvmOverloads
    fun showResetPwdDialog(
        fragment: BaseFragment,
        args: Bundle,
        dialogTag: String?,
        noShowButton: Boolean,
        messageRes: Int,
        email: String? = null
    ) {
        val activity = fragment.activity ?: return
        val dialog = UCCommonTipDialog()
        dialog.arguments = args
        if (!email.isNullOrEmpty()) {
            dialog.setTitleText(true, email)
        }
        dialog.setContentResId(messageRes)
        dialog.setPositiveButtonResId(R.string.sdk_uc_contact_service_button) {
            FAQServiceManager.showFAQForSetting(activity, dialogTag)
        }
        if (!noShowButton) {
            dialog.setNegativeButtonResId(R.string.sdk_cancel_button, null)
        }
        UCCommonTipDialog.show(activity, dialog)
    }

    /**
     * Reset of the safe password by the account's bound email, else its bound mobile; [tag] is the
     * screen shown again when the reset screen closes.
     */
    @JvmStatic
    @JvmOverloads
    fun showResetSecurityPassword(fragment: BaseFragment, accountInfo: AccountInfo, tag: String?, bundle: Bundle = Bundle()) {
        bundle.putString(StringFog.decrypt(""), tag)
        when {
            accountInfo.hasBoundEmail() -> fragment.openFragment(RouteUtil.SECURITY_PWD_RESET_BY_EMAIL_FRAGMENT, bundle)
            accountInfo.hasBoundMobile() -> fragment.openFragment(RouteUtil.SECURITY_PWD_RESET_BY_MOBILE_FRAGMENT, bundle)
            else -> showResetPwdDialog(fragment, bundle, tag, false, R.string.sdk_uc_unverifyemail_unboundmobile_hint, accountInfo.name)
        }
    }
}
