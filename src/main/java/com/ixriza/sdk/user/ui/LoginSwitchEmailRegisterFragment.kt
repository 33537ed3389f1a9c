/*
 * Runs the email registration step of the login switch flow. It reads the email from the parent
 * LoginSwitchEmailFragment's input and the password and optional verification code from this
 * page's own views. It checks them in order and hands them to emailViewModel.registerFromEmail.
 * setup wires the focus chain, the send button and the LiveData observers, and it must run before
 * submitRegister because emailInput is only assigned there. Whether a verification code is
 * required comes from the fragment arguments through needVerify.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.keyboardmonitor.getParentView
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * Email registration page of the login switch flow.
 */
@AnalyticsPVName(pvName = "emailregview")
class LoginSwitchEmailRegisterFragment : BaseLoginSwitchFragment() {

    /**
     * Not filled in here; setup takes it from the parent LoginSwitchEmailFragment, so it stays
     * null when the parent is of another type.
     */
    var emailInput: EmailInputView? = null
    /**
     * Which delegate is used is decided once, when the property initializer runs while the
     * fragment object is being built.
     */
    private val sendButton: SendButton? by if (view == null) {
        FindViewLazy<SendButton>(this, R.id.btnReg)
    } else {
        FindViewLazy<SendButton>(view!!, R.id.btnReg)
    }
    /**
     * The parent fragment's password view. Submission reads passwordViewLazy, this page's own
     * password field, instead.
     */
    var passwordView: EmailPasswordView? = null
    private val passwordViewLazy: EmailPasswordView? by if (view == null) {
        FindViewLazy<EmailPasswordView>(this, R.id.llEmailPwd)
    } else {
        FindViewLazy<EmailPasswordView>(view!!, R.id.llEmailPwd)
    }
    private val pwdHintView: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvPwdHint)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvPwdHint)
    }
    private val verifyCodeViewLazy: EmailVerifyCodeView? by if (view == null) {
        FindViewLazy<EmailVerifyCodeView>(this, R.id.llEmailVerifyCode)
    } else {
        FindViewLazy<EmailVerifyCodeView>(view!!, R.id.llEmailVerifyCode)
    }
    /**
     * Kept as a field so the same observer instance is registered in setup.
     */
    private val operationObserver: Observer<Int> = Observer { onEmailOperationResult(it) }
    /**
     * Read once on first access; with no arguments bundle it falls back to false, so the code
     * field is hidden and not checked.
     */
    private val needVerify: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""))
            ?: false
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_email_register
    }

    /**
     * Validation stops at the first failing field in the order email, password, code, and marks
     * only that field with a rule error.
     */
    fun submitRegister() {
        reportViewModel.trackPageBtnClick(this.getPageNameForPV(), StringFog.decrypt(""))
        val email = emailInput?.email
        val password: String? = passwordViewLazy?.getPassword()
        val verifyCode: String? = verifyCodeViewLazy?.getVerifyCode()
        if (!emailViewModel.isEmailValid(this.requireActivity(), email)) {
            this.emailInput?.setTextRuleError()
            return
        }
        if (!emailViewModel.checkNewPasswordRule(this.requireActivity(), password)) {
            passwordViewLazy?.setTextRuleError()
            return
        }
        if (this.needVerify && !emailViewModel.checkVerifyCodeRule(
                this.requireActivity(),
                verifyCode
            )
        ) {
            verifyCodeViewLazy?.setTextRuleError()
            return
        }
        // The code is passed only when verification is required, so a value typed into a hidden
        // field is never sent.
        emailViewModel.registerFromEmail(this.requireActivity(), email, password, null, "", if (needVerify) verifyCode else null)
    }

    /**
     * An op value of 1 starts the send button's running state; every other value stops it.
     */
    fun onEmailOperationResult(op: Int) {
        if (op == 1) {
            sendButton?.start()
        } else {
            sendButton?.stop()
        }
    }

    /**
     * Both 2 and 5 start the code view's countdown; any other value leaves it unchanged.
     */
    fun onVerifyCodeSent(op: Int) {
        if (op == 2) {
            verifyCodeViewLazy?.start()
        } else if (op == 5) {
            verifyCodeViewLazy?.start()
        }
    }

    /**
     * Only a user with a non-null name is accepted. It is stored and published as page-change
     * option 4 so the parent can react to the chosen account.
     */
    override fun setSelectedUserInfo(info: UserListInfo?) {
        if (info?.name != null) {
            currentSelectedUser = info
            val bundle = Bundle()
            bundle.putString(StringFog.decrypt(""), currentSelectedUser?.userid)
            emailViewModel.loginSwitchEmailPageChangeLiveData.value = LoginSwitchPageChangeOptions(
                4,
                null,
                currentSelectedUser
            )
        }
    }

    override fun setup() {
        super.setup()
        // The send button and password field act as the bottom-most targets when the keyboard
        // opens.
        lastVisibleViewOpenedKeyboard = sendButton
        lastEditText = passwordViewLazy?.editText
        if (parentFragment is LoginSwitchEmailFragment) {
            val fragment = parentFragment as LoginSwitchEmailFragment
            emailInput = fragment.getEmailInputView()
            emailInput?.setImeActionDoneAndRelatedButton(sendButton)
            emailInput?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
                override fun onEmailSelected(info: UserListInfo) {
                    closeInput()
                    // The text-change listener is removed before the user is handed over, so later
                    // edits to the email no longer post option 3.
                    emailInput?.setEditTextAfterTextChanged(null)
                    setSelectedUserInfo(info)
                }
            })
            emailInput?.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                override fun onAfterTextChanged(s: String?) {
                    // Any edit to the email posts page-change option 3 to the shared LiveData.
                    emailViewModel.loginSwitchEmailPageChangeLiveData.value =
                        LoginSwitchPageChangeOptions(
                            3
                        )
                }
            })
            emailInput?.setImeActionNext()
            passwordView = fragment.getEmailPasswordView()
            showLoginInputPasswordView(passwordView, false)
            // Clears the parent password field's text listener so it does not react while this
            // page is shown.
            passwordView?.setEditTextAfterTextChanged(null)

            mRootView?.let { rootView ->
                emailInput?.setAutoScrollConfig((rootView.parent.parent.parent as View).getParentView(R.id.tvContentTitle))
                passwordViewLazy?.setAutoScrollConfig((rootView.parent.parent.parent as View).getParentView(R.id.tvContentTitle),
                        pwdHintView)
                verifyCodeViewLazy?.setAutoScrollConfig(rootView.getParentView(R.id.tvContentTitle))
            }
        }
        passwordViewLazy?.setDefaultVisible(true)
        // Starts disabled; the related edit texts added next are what the button tracks.
        sendButton?.isEnabled = false
        sendButton?.addRelatedEditText(emailInput?.getEditText())
        sendButton?.addRelatedEditText(passwordViewLazy?.getEditText())
        // With verification the focus order is email, code, password; without it, email goes
        // straight to password.
        if (needVerify) {
            emailInput?.setNextFocusEditText(verifyCodeViewLazy?.getEditText())
            verifyCodeViewLazy?.setImeActionNext()
            verifyCodeViewLazy?.setNextFocusEditText(passwordViewLazy!!.getEditText())
            verifyCodeViewLazy?.visibility = View.VISIBLE
            // The resend countdown lasts 60 seconds.
            verifyCodeViewLazy?.countDownSec = 60
            verifyCodeViewLazy?.setSendVerifyAction {
                closeInput()
                emailViewModel.resendVerifyCodeInBackground(requireActivity(), this.emailInput?.email)
            }
            // Sends the first code automatically after a delay tied to runnableTaskHelper, so the
            // user does not have to press send.
            postDelayed(RunnableTaskHelper.DELAY_MILLIS_SEND_VCCODE, {
                emailViewModel.resendVerifyCodeInBackground(
                    requireActivity(),
                    emailInput?.email
                )
            }, runnableTaskHelper)
            sendButton?.addRelatedEditText(verifyCodeViewLazy?.getEditText())
            requestEditFocusAndOpenKeyboardWhenOpen(verifyCodeViewLazy?.getEditText())
        } else {
            verifyCodeViewLazy?.visibility = View.GONE
            emailInput?.setNextFocusEditText(passwordViewLazy?.getEditText())
            requestEditFocusAndOpenKeyboardWhenOpen(passwordViewLazy?.getEditText())
        }
        passwordViewLazy?.setImeActionDoneAndRelatedButton(sendButton)
        passwordViewLazy?.setEditTextFocusChangeListener(object :
            BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // The password hint is shown only while the password field has focus, then the
                // shared focus listener is notified.
                pwdHintView?.visibility = if (hasFocus) View.VISIBLE else View.GONE
                onLastEditTextFocusChangeListener.onFocusChange(view, hasFocus)
            }
        })

        sendButton?.setOnClickListener {
            closeInput()
            submitRegister()
        }

        // Both observers use this fragment as lifecycle owner, so updates arrive only while it is
        // active.
        emailViewModel.emailOperationResultLiveData.observe(this, operationObserver)
        emailViewModel.emailSendVerifyCodeLiveData.observe(this, Observer {
            onVerifyCodeSent(it)
        })
    }
}
