/*
 * Runs a change-password screen for an email account. Three password inputs feed a send button,
 * and submitting checks them in a fixed order before asking emailViewModel to change the password.
 * setup wires the views, focus listeners and LiveData observers. onModifyResult drives the
 * button's progress state and closes the screen after a success toast, and reset-password results
 * from either view model, or a true unbind result, also close it. The forget-password link routes
 * through ResetPwdServiceManager or openFragment, choosing by the stored accountInfo and the login
 * types LoginTypeMananger reports as integrated.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.EmailModifyPasswordResult
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class ModifyEmailPwdFragment: BaseEmailFragment() {

    /**
     * Each view property chooses its FindViewLazy source once, when the property is initialized:
     * the fragment itself if it has no view yet, otherwise that view. The view is then resolved by
     * id through the delegate.
     */
    private val sendButton by if (view == null) {
        FindViewLazy<SendButton>(this, R.id.btnDone)
    } else {
        FindViewLazy<SendButton>(view!!, R.id.btnDone)
    }
    private val confirmPasswordView by if (view == null) {
        FindViewLazy<EmailPasswordView>(this, R.id.llReNewPwd)
    } else {
        FindViewLazy<EmailPasswordView>(view!!, R.id.llReNewPwd)
    }
    val tvContentTitle by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvContentTitle)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    }
    private val oldPasswordView by if (view == null) {
        FindViewLazy<EmailPasswordView>(this, R.id.llOldPwd)
    } else {
        FindViewLazy<EmailPasswordView>(view!!, R.id.llOldPwd)
    }
    private val newPasswordView by if (view == null) {
        FindViewLazy<EmailPasswordView>(this, R.id.llNewPwd)
    } else {
        FindViewLazy<EmailPasswordView>(view!!, R.id.llNewPwd)
    }
    private val forgetPasswordView by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvForgetPassword)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvForgetPassword)
    }
    private val backgroundView by if (view == null) {
        FindViewLazy<View>(this, R.id.rl_background)
    } else {
        FindViewLazy<View>(view!!, R.id.rl_background)
    }
    private val pwdHintView by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvPwdHint)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvPwdHint)
    }
    /**
     * Held in a field so that one observer instance is registered on both the emailViewModel and
     * mobileViewModel reset LiveData.
     */
    private val resetPasswordObserver: Observer<PassportResetPasswordResult> = Observer {
        onResetPasswordResult(it)
    }
    /**
     * Shared by the new and confirm fields only; the old-password field uses
     * commonEditTextFocusChangeListener directly, so focusing it never toggles the hint.
     */
    private val focusChangeListener = FocusChangeListener()

    override fun layoutId() = R.layout.uc_email_change_password_fragment

    override fun setup() {
        lastVisibleViewOpenedKeyboard = sendButton
        lastEditText = confirmPasswordView?.editText
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_change_password_title)
        oldPasswordView?.setTextHint(getStringById(R.string.sdk_current_password_inputbox))
        newPasswordView?.setTextHint(getStringById(R.string.sdk_new_password_inputbox))
        confirmPasswordView?.setTextHint(getStringById(R.string.sdk_reenter_password_inputbox))
        // Chains the Next action from old to new to confirm.
        oldPasswordView?.setNextFocusEditText(newPasswordView?.editText)
        newPasswordView?.setNextFocusEditText(confirmPasswordView?.editText)
        oldPasswordView?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        newPasswordView?.setEditTextFocusChangeListener(focusChangeListener)
        confirmPasswordView?.setEditTextFocusChangeListener(focusChangeListener)

        // Every field starts with its password hidden and is registered with sendButton. Only the
        // confirm field gets the Done action tied to sendButton; the other two get Next.
        listOf(oldPasswordView, newPasswordView, confirmPasswordView).forEach {
            it.setDefaultVisible(false)
            if (it === confirmPasswordView) {
                it.setImeActionDoneAndRelatedButton(sendButton)
            } else {
                it.setImeActionNext()
            }
            sendButton?.addRelatedEditText(it.editText)
        }
        // The button is disabled after all three fields have been registered with it.
        sendButton?.isEnabled = false
        forgetPasswordView?.setOnClickListener {
            onForgetPasswordClick(it)
        }
        sendButton?.setOnClickListener {
            onSubmitClick(it)
        }

        // onModifyResult receives every modify state, both reset-password sources share
        // resetPasswordObserver, and an unbind result closes the screen only when it is true.
        emailViewModel.emailModifyPasswordLiveData.observe(this, Observer(::onModifyResult))
        emailViewModel.resetPasswordLiveData.observe(this, resetPasswordObserver)
        emailViewModel.emailUnbindResult.observe(this, Observer {
            if (it) {
                finish()
            }
        })
        mobileViewModel.resetPasswordLiveData.observe(this, resetPasswordObserver)

        // Auto-scroll is configured only when the background root exists. The new and confirm
        // fields scroll relative to pwdHintView, and the old field scrolls relative to itself.
        backgroundView?.also { rootView->
            confirmPasswordView.setAutoScrollConfig(rootView, pwdHintView)
            oldPasswordView.setAutoScrollConfig(rootView, oldPasswordView)
            newPasswordView.setAutoScrollConfig(rootView, pwdHintView)
        }

    }

    private fun onModifyResult(result: EmailModifyPasswordResult) {
        // The branches are checked in order. A result with isStart set is treated as a start
        // whatever its other flags, and the toast with the delayed finish runs only when neither
        // isStart nor isCompleted is true.
        if (result.isStart) {
            sendButton?.start()
        } else if (result.isCompleted) {
            sendButton?.stop()
        } else if (result.isSuccess) {
            ToastUtil.showToastShort(activity, R.string.sdk_password_changed_successfully_message)
            // finish is posted through runnableTaskHelper after
            // RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, so the toast appears before the
            // screen closes.
            postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, {
                finish()
            }, runnableTaskHelper)
        }
    }

    // While a new-password field has focus, the password hint replaces the forget-password link.
    private fun onFocusChanged(hasFocus: Boolean) {
        pwdHintView?.visibility = if (hasFocus) View.VISIBLE else View.GONE
        forgetPasswordView?.visibility = if (hasFocus) View.GONE else View.VISIBLE
    }

    private inner class FocusChangeListener: BaseInputView.EditTextFocusChangeListener {

        /**
         * Toggles the hint first, then forwards the event so the common focus handling still
         * applies.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            onFocusChanged(hasFocus)
            commonEditTextFocusChangeListener.onFocusChange(v, hasFocus)
        }
    }


    private fun onForgetPasswordClick(view: View) {
        closeInput()
        // With no accountInfo there is nothing to route by, so the generic reset screen opens with
        // an empty Bundle.
        if (accountInfo == null) {
            ResetPwdServiceManager.showResetPassword(this, Bundle())
        } else {
            openResetFlow(accountInfo!!)
        }
    }

    private fun onSubmitClick(view: View) {
        submitNewPassword()
    }

    /**
     * Validation stops at the first failing rule: the failing field shows its rule error and the
     * other two get changeBoxFrameResource(false). For example, a valid old and new password with
     * a differing re-entry passes three checks, fails checkPasswordEqualsRule, and marks the
     * confirm field.
     */
    private fun submitNewPassword() {
        closeInput()
        val oldPassword = oldPasswordView?.password
        val newPassword = newPasswordView?.password
        val reenterPassword = confirmPasswordView?.password
        if (!emailViewModel.checkOldPasswordRule(requireActivity(), oldPassword)) {
            oldPasswordView?.setTextRuleError()
            newPasswordView?.changeBoxFrameResource(false)
            confirmPasswordView?.changeBoxFrameResource(false)
            return
        }
        if (!emailViewModel.checkNewPasswordRule(requireActivity(), newPassword)) {
            newPasswordView?.setTextRuleError()
            oldPasswordView?.changeBoxFrameResource(false)
            confirmPasswordView?.changeBoxFrameResource(false)
            return
        }
        // The re-entry is checked against the new-password rule before equality, so a re-entry
        // that breaks the rule is reported as a rule error rather than a mismatch.
        if (!emailViewModel.checkNewPasswordRule(requireActivity(), reenterPassword)) {
            confirmPasswordView?.setTextRuleError()
            oldPasswordView?.changeBoxFrameResource(false)
            newPasswordView?.changeBoxFrameResource(false)
            return
        }
        if (!emailViewModel.checkPasswordEqualsRule(requireActivity(), newPassword, reenterPassword)) {
            confirmPasswordView?.setTextRuleError()
            oldPasswordView?.changeBoxFrameResource(false)
            newPasswordView?.changeBoxFrameResource(false)
            return
        }
        // Reached only when all four checks pass. The outcome arrives through
        // emailModifyPasswordLiveData at onModifyResult.
        emailViewModel.modifyPassword(requireActivity(), oldPassword, newPassword, reenterPassword)
    }

    /**
     * Only a successful reset closes this screen; any other result leaves it open.
     */
    private fun onResetPasswordResult(result: PassportResetPasswordResult) {
        if (result.isSuccess) {
            finish()
        }
    }

    /**
     * An identity counts as usable when its login type is integrated and the account value is
     * non-empty. Both usable opens the selector, otherwise email and then mobile each open a
     * fragment with the same args, and otherwise a dialog is shown. For example, email integrated
     * with a stored email but mobile not integrated takes the email branch.
     */
    private fun openResetFlow(info: AccountInfo) {
        val args = Bundle()
        // The keys and values come from StringFog.decrypt. The same args go to the selector and to
        // either fragment route.
        args.putBoolean(StringFog.decrypt(""), false)
        args.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        if (LoginTypeMananger.hasEmailIntegrated() && !info.email.isNullOrEmpty() && LoginTypeMananger.hasMobileIntegrated() && !info.mobile.isNullOrEmpty()) {
            ResetPwdServiceManager.showResetPwdSelector(this, args)
        } else if (LoginTypeMananger.hasEmailIntegrated() && !info.email.isNullOrEmpty()) {
            openFragment(StringFog.decrypt(""), args)
        } else if (LoginTypeMananger.hasMobileIntegrated() && !info.mobile.isNullOrEmpty()) {
            openFragment(StringFog.decrypt(""), args)
        } else if (info.hasBoundEmail()) {
            val dialogArgs = Bundle()
            dialogArgs.putString(StringFog.decrypt(""), info.name)
            ResetPwdServiceManager.showResetPwdDialog(this, dialogArgs, StringFog.decrypt(""), true, R.string.sdk_uc_dialog_faq_message, info.name)
        } else {
            // The fallback message depends only on whether mobile login is integrated, not on the
            // account's stored mobile.
            val resId: Int = if (LoginTypeMananger.hasMobileIntegrated()) {
                R.string.sdk_uc_unverifyemail_unboundmobile_hint
            } else {
                R.string.sdk_uc_unverifyemail_hint
            }
            ResetPwdServiceManager.showResetPwdDialog(this, Bundle(), StringFog.decrypt(""), false, resId, info.name)
        }
    }

}
