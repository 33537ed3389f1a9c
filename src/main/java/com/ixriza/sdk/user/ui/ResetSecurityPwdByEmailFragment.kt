/*
 * Resets a security password by email: the account's email is shown read-only, a verification code
 * is sent to it, and a new password plus that code are submitted. setup wires the views and
 * observes two LiveData streams on securityViewModel. Send-status updates start the code view's
 * countdown, while reset results drive the confirm button's progress state and, on success, show a
 * toast and later navigate back through the back button. A confirm click runs validateAndSubmit,
 * which checks the password and then the code before requesting the reset.
 */
package com.ixriza.sdk.user.ui

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * 使用邮箱重设安全密码
 */
@AnalyticsPVName(pvName = "resetsafepassbyemail")
internal class ResetSecurityPwdByEmailFragment : BaseEmailFragment() {
    /**
     * Tag handed to showPreviousFromBackStack when going back; it falls back to an empty tag when
     * arguments or the key are absent, and is read once on first access.
     */
    private val showPreviousFragmentTag by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }
    /**
     * Prefers accountInfo and otherwise asks AccountManager for accountFromSp; computed once and
     * may still be null.
     */
    private val userInfo by lazy { accountInfo ?: AccountManager.getInstance().accountFromSp }
    /**
     * These delegates pick their FindViewLazy form when the fragment is constructed, and at that
     * point the fragment's view is still null, so the fragment-based form is the one used.
     */
    private val tvContentTitle: TextView? by if (view == null) FindViewLazy<TextView>(this, R.id.tvContentTitle)
    else FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    private val ivBack: ImageView? by if (view == null) FindViewLazy<ImageView>(this, R.id.ivBack)
    else FindViewLazy<ImageView>(view!!, R.id.ivBack)
    private val btnConfirm: SendButton? by if (view == null) FindViewLazy<SendButton>(this, R.id.btnConfirm)
    else FindViewLazy<SendButton>(view!!, R.id.btnConfirm)
    private val newPwdView: EmailPasswordView? by if (view == null) FindViewLazy<EmailPasswordView>(this, R.id.llNewPwd)
    else FindViewLazy<EmailPasswordView>(view!!, R.id.llNewPwd)
    private val tvHint: TextView? by if (view == null) FindViewLazy<TextView>(this, R.id.tvHint)
    else FindViewLazy<TextView>(view!!, R.id.tvHint)
    private val tvPwdHint: TextView? by if (view == null) FindViewLazy<TextView>(this, R.id.tvPwdHint)
    else FindViewLazy<TextView>(view!!, R.id.tvPwdHint)
    private val emailInput: EmailInputView? by if (view == null) FindViewLazy<EmailInputView>(this, R.id.llEmail)
    else FindViewLazy<EmailInputView>(view!!, R.id.llEmail)
    private val emailVerifyCodeView: EmailVerifyCodeView? by if (view == null) FindViewLazy<EmailVerifyCodeView>(this, R.id.llEmailVerifyCode)
    else FindViewLazy<EmailVerifyCodeView>(view!!, R.id.llEmailVerifyCode)
    private val rlBackground: View? by if (view == null) FindViewLazy<View>(this, R.id.rl_background)
    else FindViewLazy<View>(view!!, R.id.rl_background)


    override fun layoutId(): Int {
        return R.layout.uc_security_pwd_reset_by_email_fragment
    }

    override fun setup() {

        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_uc_reset_security_password_title)
        ivBack?.setOnClickListener {
            showPreviousFromBackStack(showPreviousFragmentTag)
            finish()
        }
        lastVisibleViewOpenedKeyboard = btnConfirm
        lastEditText = newPwdView?.editText
        if (isLandscape) {
            hideTitle()
        }
        // In right-to-left layouts the hint texts and the title are aligned to the right.
        if (isRtl) {
            tvHint?.gravity = Gravity.RIGHT
            tvPwdHint?.gravity = Gravity.RIGHT
            tvContentTitle?.gravity = Gravity.RIGHT
        }

        // With no account the name is empty: the read-only email field stays blank and no code is
        // sent automatically.
        val name = userInfo?.name ?: ""
        emailInput?.setCanEditable(false)
        emailInput?.toggleExpand(false)
        emailInput?.editText?.hint = getStringById(R.string.sdk_uc_email_inputbox)
        emailInput?.setEmail(name)
        emailInput?.setImeActionNext()
        emailInput?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        EditTextUtil.setAutoFill(emailInput?.editText, 2)
        newPwdView?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        newPwdView?.setDefaultVisible(true)
        newPwdView?.setImeActionDoneAndRelatedButton(btnConfirm)
        newPwdView?.setEditTextFocusChangeListener(object : BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // The password hint shows only while the new-password field has focus; the shared
                // listener is still called so common focus handling keeps working.
                tvPwdHint?.visibility = if (hasFocus) View.VISIBLE else View.GONE
                commonEditTextFocusChangeListener.onFocusChange(view, hasFocus)
            }
        })
        emailVerifyCodeView?.setNextFocusEditText(newPwdView?.editText)
        emailVerifyCodeView?.setImeActionNext()
        emailVerifyCodeView?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        // The confirm button is linked to all three inputs and starts disabled.
        btnConfirm?.addRelatedEditText(emailInput?.editText)
        btnConfirm?.addRelatedEditText(newPwdView?.editText)
        btnConfirm?.addRelatedEditText(emailVerifyCodeView?.editText)
        btnConfirm?.isEnabled = false
        btnConfirm?.setOnClickListener(::onConfirmClicked)
        emailVerifyCodeView?.setSendVerifyAction {
            closeInput()
            sendVerifyCode()
        }
        // Both observers use the fragment as lifecycle owner, so updates stop with its lifecycle.
        securityViewModel.verifyCodeSendLiveDataValue.observe(this) {
            onVerifyCodeSendStatus(it)
        }
        securityViewModel.resetPwdLiveData.observe(this) {
            onResetResult(it)
        }
        // The code is sent automatically after DELAY_MILLIS_SEND_VCCODE only when an email name is
        // known; the task goes through runnableTaskHelper.
        if (!TextUtils.isEmpty(name)) {
            postDelayed(RunnableTaskHelper.DELAY_MILLIS_SEND_VCCODE, {
                sendVerifyCode()
            }, runnableTaskHelper)
        }
        // Auto-scroll is configured only when the background view exists.
        rlBackground?.let { newPwdView?.setAutoScrollConfig(it, tvPwdHint) }
        rlBackground?.let { emailVerifyCodeView?.setAutoScrollConfig(it) }
    }

    private fun sendVerifyCode() {
        securityViewModel.requestSafePassVc(requireActivity(), StringFog.decrypt(""), StringFog.decrypt(""))
    }

    // Status codes 2 and 5 both start the resend countdown
    private fun onVerifyCodeSendStatus(status: Int) {
        // Any status other than 2 or 5 is ignored.
        when (status) {
            2 -> emailVerifyCodeView?.start()
            5 -> emailVerifyCodeView?.start()
            else -> {

            }
        }
    }

    private fun onResetResult(result: SecurityResetPasswordResult) {
        // Flags are tested in order (start, then completed, then success), so a result with
        // several flags set takes only the first matching branch.
        when {
            result.isStart -> btnConfirm?.start()
            result.isCompleted -> btnConfirm?.stop()
            result.isOperationSuccess -> {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message)
                // The back button is disabled while the success delay runs.
                ivBack?.isEnabled = false
                postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, {
                    // The stored reset result is replaced before the back button's click listener
                    // runs, which goes back to the tagged fragment and finishes.
                    securityViewModel.resetPwdLiveData.value = SecurityResetPasswordResult(false, false, true, false)
                    ivBack?.performClick()
                }, runnableTaskHelper)
            }
            else -> {

            }
        }
    }

    /**
     * The keyboard is closed first; the password is checked before the code, and the first failure
     * marks only that field and returns without sending a request.
     */
    private fun validateAndSubmit() {
        closeInput()
        val newPwd = newPwdView?.password
        val code = emailVerifyCodeView?.verifyCode

        if (!securityViewModel.isResetPasswordValid(requireActivity(), newPwd)) {
            newPwdView?.setTextRuleError()
            return
        }

        if (!securityViewModel.isSecurityPwdVerifyCodeValid(requireActivity(), code)) {
            emailVerifyCodeView?.setTextRuleError()
            return
        }
        securityViewModel.resetSecurityPassword(requireActivity(), StringFog.decrypt(""), newPwd, code)

    }

    /**
     * The View parameter is needed to match the click-listener reference and is unused.
     */
    private fun onConfirmClicked(view: View) {
        validateAndSubmit()
    }

}
