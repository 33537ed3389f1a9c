/*
 * Lets the logged-in user turn off a security password by proving ownership of the account email
 * with a verify code. setup wires the views, shows the email read-only and subscribes to three
 * LiveData streams of securityViewModel. A code request is sent one second after setup and again
 * from the send action. Submitting checks the code locally, then calls closeSecurityPwdByEmail. On
 * success, after a short delay, a switch-changed result is posted whose observer finishes the
 * fragment.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.util.forceLTRInRTLLanguage
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class CloseSecurityPwdByEmailFragment : BaseUCFragment() {

    /**
     * The branch is picked once, when the initializer runs at construction; the view-bound lookup
     * is used only if the fragment already has a view then. All seven view fields follow this
     * pattern.
     */
    val tvContentTitle: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvContentTitle)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    }
    val ivBack: ImageView? by if (view == null) {
        FindViewLazy<ImageView>(this, R.id.ivBack)
    } else {
        FindViewLazy<ImageView>(view!!, R.id.ivBack)
    }
    private val confirmButton: SendButton? by if (view == null) {
        FindViewLazy<SendButton>(this, R.id.btnConfirm)
    } else {
        FindViewLazy<SendButton>(view!!, R.id.btnConfirm)
    }
    private val verifyCodeView: EmailVerifyCodeView? by if (view == null) {
        FindViewLazy<EmailVerifyCodeView>(this, R.id.llEmailVerifyCode)
    } else {
        FindViewLazy<EmailVerifyCodeView>(view!!, R.id.llEmailVerifyCode)
    }
    private val hintView: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvCloseSecurityPwdHint)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvCloseSecurityPwdHint)
    }
    private val emailView: EmailInputView? by if (view == null) {
        FindViewLazy<EmailInputView>(this, R.id.llEmail)
    } else {
        FindViewLazy<EmailInputView>(view!!, R.id.llEmail)
    }
    private val rootView: View? by if (view == null) {
        FindViewLazy<View>(this, R.id.llRoot)
    } else {
        FindViewLazy<View>(view!!, R.id.llRoot)
    }

    override fun layoutId(): Int = R.layout.uc_close_security_pwd_by_email_fragment

    override fun setup() {
        // setup title
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_close_security_pwd_title)
        ivBack?.setOnClickListener { finish() }

        // setup button
        lastVisibleViewOpenedKeyboard = confirmButton
        confirmButton?.isEnabled = false
        confirmButton?.addRelatedEditText(verifyCodeView?.editText)
        confirmButton?.setOnClickListener { submitVerifyCode() }

        // setup hint
        val account = AccountManager.getInstance().loginedAccount
        // Falls back to an empty string when no account is logged in or it has no email, so the
        // hint and email field are still filled.
        val email = account?.email ?: ""
        val rawHint = getStringById(R.string.sdk_close_security_pwd_by_email_hint)
        val hint = StringUtil.documentReplace(rawHint, email.forceLTRInRTLLanguage())
        hintView?.text = hint
        emailView?.setEmail(email)
        emailView?.setCanEditable(false)

        // The send action can be reused only after this 60 second countdown, which
        // onVerifyCodeState starts.
        verifyCodeView?.countDownSec = 60
        // Manual resends use the same request as the automatic send scheduled at the end of setup.
        verifyCodeView?.setSendVerifyAction {
            closeInput()
            sendEmailCode()
        }
        verifyCodeView?.setImeActionDoneAndRelatedButton(confirmButton)
        verifyCodeView?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        lastEditText = verifyCodeView?.editText

        // Observers are bound to this fragment as lifecycle owner.
        securityViewModel.closePwdByEmailLiveData.observe(this) { result ->
            onClosePasswordResult(result)
        }
        securityViewModel.verifyCodeSendLiveDataValue.observe(this) { state ->
            onVerifyCodeState(state)
        }
        // Only a success closes the screen; this receives the value posted from
        // onClosePasswordResult after SUCCESS_DELAY_MS.
        securityViewModel.pwdSwitchChangedLiveData.observe(this) { result ->
            if (result.isSuccess) {
                finish()
            }
        }

        // A code is requested automatically 1000 ms after setup. The task is held by
        // runnableTaskHelper.
        postDelayed(DELAY_OPEN_KEYBOARD_MS, { sendEmailCode() }, runnableTaskHelper)
        rootView?.let { verifyCodeView?.setAutoScrollConfig(it) }
    }

    private fun submitVerifyCode() {
        closeInput()
        val vCode = verifyCodeView?.getVerifyCode()

        // An invalid code only marks the field with a rule error; no close request is sent.
        if (!securityViewModel.isSecurityPwdVerifyCodeValid(requireActivity(), vCode)) {
            verifyCodeView?.setTextRuleError()
            return
        }

        securityViewModel.closeSecurityPwdByEmail(requireActivity(), StringFog.decrypt(""), vCode)
    }

    private fun onClosePasswordResult(closeResult: SecurityClosePasswordByEmailResult) {
        // The first true flag wins. A result that is both completed and successful only stops the
        // button and shows no toast, because isCompleted is checked before isSuccess.
        when {
            closeResult.isStart -> {
                confirmButton?.start()
            }
            closeResult.isCompleted -> {
                confirmButton?.stop()
            }
            closeResult.isSuccess -> {
                ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message)
                // Back is disabled so the user cannot leave during the 800 ms wait before the
                // switch change is posted.
                ivBack?.isEnabled = false

                postDelayed(SUCCESS_DELAY_MS, {
                    // Setting this value triggers the pwdSwitchChangedLiveData observer registered
                    // in setup, which finishes the fragment.
                    securityViewModel?.pwdSwitchChangedLiveData?.value =
                        SecurityPwdSwitchChangedResult(true)
                }, runnableTaskHelper)
            }
        }
    }

    private fun onVerifyCodeState(state: Int) {
        // states 2 and 5 start the verify code countdown
        if (state == 2 || state == 5) {
            // Any other state leaves the countdown untouched.
            verifyCodeView?.start()
        }
    }

    private fun sendEmailCode() {
        securityViewModel.requestSafePassVc(requireActivity(), StringFog.decrypt(""), StringFog.decrypt(""))
    }

    companion object {
        /**
         * Delays in milliseconds: the automatic code request after setup, and the pause between
         * the success toast and closing.
         */
        private const val DELAY_OPEN_KEYBOARD_MS: Long = 1000
        private const val SUCCESS_DELAY_MS: Long = 800
    }
}
