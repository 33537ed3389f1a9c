/*
 * Runs an email password-reset screen where the user enters an email, requests a verification code
 * and sets a new password. setup reads the arguments, fills in the email, wires focus,
 * keyboard-action and click handlers, and subscribes to two LiveData streams on emailViewModel. It
 * may then post a delayed code request. Code requests go through requestVerifyCode and resets
 * through onConfirmClick, and their results come back through handleVerifyStatus and
 * handleResetResult. The views are found lazily and every access is null-safe, so handlers do
 * nothing for a view that is not found.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class ResetEmailPwdFragment : BaseEmailFragment() {

    /**
     * Read once, on first access, from the arguments; missing arguments give false.
     */
    private val launchLoginLazy = lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    /**
     * Gives setup a fallback email when the passed email is blank or numeric.
     */
    private fun getCachedAccountInfo(): AccountInfo? {
        return accountInfoLazy.value
    }

    /**
     * Prefers the inherited accountInfo and falls back to the account stored by AccountManager; it
     * is evaluated once, so later changes to either source are not seen here.
     */
    private val accountInfoLazy = lazy {
        accountInfo ?: AccountManager.getInstance().accountFromSp
    }

    // Views are bound lazily, through the fragment until its view exists.
    private val tvContentTitleLazy =
        if (view == null) FindViewLazy<TextView>(this, R.id.tvContentTitle) else FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    private val ivBackLazy =
        if (view == null) FindViewLazy<ImageView>(this, R.id.ivBack) else FindViewLazy<ImageView>(view!!, R.id.ivBack)
    private val btnConfirmLazy =
        if (view == null) FindViewLazy<SendButton>(this, R.id.btnConfirm) else FindViewLazy<SendButton>(view!!, R.id.btnConfirm)

    private val newPwdAreaLazy =
        if (view == null) FindViewLazy<EmailPasswordView>(this, R.id.llNewPwd) else FindViewLazy<EmailPasswordView>(view!!, R.id.llNewPwd)
    private val emailAreaLazy =
        if (view == null) FindViewLazy<EmailInputView>(this, R.id.llEmail) else FindViewLazy<EmailInputView>(view!!, R.id.llEmail)
    private val emailVerifyCodeAreaLazy =
        if (view == null) FindViewLazy<EmailVerifyCodeView>(this, R.id.llEmailVerifyCode) else FindViewLazy<EmailVerifyCodeView>(view!!, R.id.llEmailVerifyCode)
    private val pwdHintLazy =
        if (view == null) FindViewLazy<TextView>(this, R.id.tvPwdHint) else FindViewLazy<TextView>(view!!, R.id.tvPwdHint)
    private val resetPwdAreaLazy =
        if (view == null) FindViewLazy<View>(this, R.id.llResetPwdArea) else FindViewLazy<View>(view!!, R.id.llResetPwdArea)

    val ivBack: ImageView?
        get() = ivBackLazy.value

    val tvContentTitle: TextView?
        get() = tvContentTitleLazy.value

    val isLaunchLogin: Boolean
        get() = launchLoginLazy.value

    private val confirmButton: SendButton?
        get() = btnConfirmLazy.value

    private val emailInputView: EmailInputView?
        get() = emailAreaLazy.value

    private val verifyCodeView: EmailVerifyCodeView?
        get() = emailVerifyCodeAreaLazy.value

    private val passwordView: EmailPasswordView?
        get() = newPwdAreaLazy.value

    private val resetPwdArea: View?
        get() = resetPwdAreaLazy.value

    private val pwdHintView: TextView?
        get() = pwdHintLazy.value

    /**
     * Filled from the arguments in setup and passed on to reset tracking and to the reset dialog.
     */
    var accountName: String? = null

    override fun layoutId(): Int {
        return R.layout.uc_email_pwd_reset_fragment
    }

    /**
     * Horizontal padding is applied only in landscape when the login flag is set; in every other
     * case the area's padding is left as it is.
     */
    override fun resetDimension() {
        if (isLandscape && isLaunchLogin) {
            val lrMargin = resources.getDimension(R.dimen.uc_login_expire_content_area_lr_margin).toInt()
            resetPwdArea?.setPadding(lrMargin, 0, lrMargin, 0)
        }
    }

    override fun setup() {
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_reset_password_title)
        ivBack?.setOnClickListener { finish() }
        // Hands the base class the confirm button and the password field as the last view and the
        // last edit text of the form.
        lastVisibleViewOpenedKeyboard = confirmButton
        lastEditText = passwordView?.editText
        accountName = arguments?.getString(StringFog.decrypt(""))

        var finalEmail = arguments?.getString(StringFog.decrypt("")) ?: ""

        if (finalEmail.isNullOrEmpty() || finalEmail.toLongOrNull() != null) {
            finalEmail = getCachedAccountInfo()?.name ?: ""
        }
        // The email stays editable unless the arguments say otherwise.
        val isEmailEditable = arguments?.getBoolean(StringFog.decrypt(""), true) ?: true
        emailInputView?.setEmail(finalEmail)
        emailInputView?.toggleExpand(false)
        emailInputView?.editText?.hint = getStringById(R.string.sdk_uc_email_inputbox)
        emailInputView?.setCanEditable(isEmailEditable)
        // The confirm button starts disabled; the edit texts registered below are attached to it
        // through addRelatedEditText.
        confirmButton?.isEnabled = false
        confirmButton?.setOnClickListener { onConfirmClick() }
        verifyCodeView?.setSendVerifyAction {
            closeInput()
            requestVerifyCode()
        }

        verifyCodeView?.setNextFocusEditText(passwordView?.editText)
        verifyCodeView?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)

        passwordView?.setTextHint(getStringById(R.string.sdk_new_password_inputbox))
        passwordView?.setDefaultVisible(true)

        // The password hint is visible only while the password field has focus; the common
        // listener is still called so the shared focus handling runs as for the other fields.
        passwordView?.setEditTextFocusChangeListener(object : BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                pwdHintView?.visibility = if (hasFocus) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                commonEditTextFocusChangeListener.onFocusChange(v, hasFocus)
            }

        })

        // The list order is password, then code; the password field gets a Done action tied to the
        // confirm button, the code field gets Next, and both are registered with the confirm
        // button.
        listOfNotNull(passwordView, verifyCodeView)
            .forEach {
                if (it == passwordView) {
                    it.setImeActionDoneAndRelatedButton(confirmButton)
                } else {
                    it.setImeActionNext()
                }
                confirmButton?.addRelatedEditText(it.editText)
            }

        // Both observers use this fragment as lifecycle owner and are attached before the delayed
        // code request below is posted.
        emailViewModel.resetPasswordLiveData.observe(this) { handleResetResult(it) }

        emailViewModel.emailSendVerifyCodeLiveData.observe(this) { handleVerifyStatus(it) }

        // Only an editable email joins the Next focus chain and the confirm button's related
        // fields; a read-only email is left out of both.
        if (isEmailEditable) {
            emailInputView?.setImeActionNext()
            emailInputView?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
            emailInputView?.setNextFocusEditText(verifyCodeView?.editText)
            confirmButton?.addRelatedEditText(emailInputView?.editText)
        }

        // With a prefilled email, a code is requested automatically after a delay through
        // runnableTaskHelper.
        if (!TextUtils.isEmpty(emailInputView?.email)) {
            postDelayed(RunnableTaskHelper.DELAY_MILLIS_SEND_VCCODE, { requestVerifyCode() }, runnableTaskHelper)
        }
        // Auto-scroll is set up only when the reset area is found, and the password field also
        // passes its hint view.
        resetPwdArea?.let {
            emailInputView?.setAutoScrollConfig(it)
            verifyCodeView?.setAutoScrollConfig(it)
            passwordView?.setAutoScrollConfig(it, pwdHintView)
        }
    }

    /**
     * Checks run in the order email, password, code, and the first failure marks only that field
     * and stops; the reset request and its tracking happen only after all three pass.
     */
    private fun onConfirmClick() {
        closeInput()
        val newPassword = passwordView?.getPassword()
        val verifyCode = verifyCodeView?.verifyCode
        val email = emailInputView?.email
        if (!emailViewModel.isEmailValid(requireActivity(), email)) {
            emailInputView?.setTextRuleError()
            return
        }
        if (!emailViewModel.checkNewPasswordRule(requireActivity(), newPassword)) {
            passwordView?.setTextRuleError()
            return
        }
        if (!emailViewModel.checkVerifyCodeRule(requireActivity(), verifyCode)) {
            verifyCodeView?.setTextRuleError()
            return
        }
        emailViewModel.resetEmailPassword(requireActivity(), email, newPassword, verifyCode)
        reportViewModel.trackRestPwd(accountName, StringFog.decrypt(""), emailInputView?.email)
    }

    /**
     * The branches are tested in order, so isStart wins over the rest; for example a result with
     * both isCompleted and isOperationSuccess true only stops the button and shows no toast.
     */
    private fun handleResetResult(result: PassportResetPasswordResult) {
        when {
            result.isStart -> {
                confirmButton?.start()
            }
            result.isCompleted -> {
                confirmButton?.stop()
            }
            result.isOperationSuccess -> {
                ToastUtil.showToastShort(activity, R.string.sdk_password_reset_successfully_message)
                // Back is disabled during the notify delay; afterwards a fresh success result
                // carrying the same userName is published and the back button's click is
                // triggered, and setup set that click to finish().
                ivBack?.isEnabled = false
                postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, {
                    val cancelPassportWebResultStatus = PassportResetPasswordResult(
                        isOperationSuccess = true,
                        userName = result.userName
                    )
                    emailViewModel?.resetPasswordLiveData?.value = cancelPassportWebResultStatus
                    ivBack?.performClick()
                }, runnableTaskHelper)
            }
        }
    }

    /**
     * 1 disables the send action, 2 and 5 start it, and 4 and 6 re-enable it; only 6 also opens
     * the reset dialog, and any other value is ignored.
     */
    private fun handleVerifyStatus(verifyStatus: Int) {
        when (verifyStatus) {
            1 -> {
                verifyCodeView?.setEnable(false)
            }
            2 -> {
                verifyCodeView?.start()
            }
            4 -> {
                verifyCodeView?.setEnable(true)
            }
            5 -> {
                verifyCodeView?.start()
            }

            6 -> {
                verifyCodeView?.setEnable(true)
                val email = emailInputView?.email
                val data = Bundle().apply {

                    putString(StringFog.decrypt(""), email)
                }
                // Compares the inherited accountInfo name, not the cached fallback, with the
                // entered email, and this picks both the message and the flag passed to the
                // dialog.
                val isSameAccount = accountInfo?.name == email
                val message = if (isSameAccount) {
                    R.string.sdk_uc_dialog_faq_message
                } else {
                    R.string.sdk_uc_unverifyemail_hint
                }
                ResetPwdServiceManager.showResetPwdDialog(
                    this,
                    data,
                    accountName,
                    isSameAccount,
                    message,
                    accountInfo?.name
                )
            }
        }
    }

    /**
     * Shared by the send action and the delayed auto-request; an invalid email only marks the
     * field and sends nothing.
     */
    private fun requestVerifyCode() {
        val email = emailInputView?.email
        if (!emailViewModel.isEmailValid(requireActivity(), email)) {
            emailInputView?.setTextRuleError()
        } else {
            emailViewModel.sendVerifyCodeToEmail(requireActivity(), email)
        }
    }

}
