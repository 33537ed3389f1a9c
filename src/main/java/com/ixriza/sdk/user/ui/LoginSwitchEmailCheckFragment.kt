/*
 * Drives the email step of a login switch flow: it wires the parent fragment's email and password
 * views to a send button and a phone-login link, validates the email, and reports outcomes to a
 * shared view model through page-change live data. inflateStub must run first, because it fetches
 * the input views, installs listeners and subscribes to the account-check and operation-result
 * live data. A button click goes through checkEmailAndContinue to a passport check, whose answer
 * comes back through onAccountCheckResult. Typing a password next to a filled, valid email skips
 * the check and goes through submitIfFilled.
 */
package com.ixriza.sdk.user.ui

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.restartInput
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "emailinputview")
class LoginSwitchEmailCheckFragment : BaseLoginSwitchCheckFragment() {
    /**
     * Both views come from the parent LoginSwitchEmailFragment in inflateStub; if the parent has
     * another type they stay null and every later call on them does nothing.
     */
    private var emailInputView: EmailInputView? = null
    private var emailPasswordView: EmailPasswordView? = null

    // Views are looked up in the fragment's view if it already exists, otherwise through the fragment
    val loginPrivacyTerms: PrivacyAgreementAcceptView? by (if (view == null) FindViewLazy<PrivacyAgreementAcceptView>(this, R.id.loginPrivacyTerms)
        else FindViewLazy<PrivacyAgreementAcceptView>(view!!, R.id.loginPrivacyTerms))
    private val sendButton: SendButton? by (if (view == null) FindViewLazy<SendButton>(this, R.id.btnNext)
        else FindViewLazy<SendButton>(view!!, R.id.btnNext))
    private val loginForPhoneView: TextView? by (if (view == null) FindViewLazy<TextView>(this, R.id.tvLoginForPhone)
        else FindViewLazy<TextView>(view!!, R.id.tvLoginForPhone))

    override fun inflateStub() {
        vsEmail?.inflate()

        (parentFragment as? LoginSwitchEmailFragment)?.let { fragment ->
            emailInputView = fragment.getEmailInputView()
            // Pressing the keyboard's done action is tied to the send button.
            emailInputView?.setImeActionDoneAndRelatedButton(sendButton)
            emailInputView?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
                override fun onEmailSelected(info: UserListInfo) {
                    this@LoginSwitchEmailCheckFragment.closeInput()
                    // setSelectedUserInfo ignores entries whose name is null.
                    setSelectedUserInfo(info)
                }
            })
            emailInputView?.setEditTextFocusChangeListener(onLastEditTextFocusChangeListener)

            emailPasswordView = fragment.getEmailPasswordView()
            showLoginInputPasswordView(emailPasswordView, false)
            emailPasswordView?.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                override fun onAfterTextChanged(text: String?) {
                    // Runs on each password edit; submitIfFilled returns early until both fields
                    // hold text.
                    submitIfFilled()
                }
            })

            // Restarting input only when the email field already has focus attaches the keyboard
            // to it.
            if (emailInputView?.editText?.isFocused == true) {
                this@LoginSwitchEmailCheckFragment.restartInput(emailInputView?.editText)
            }
        }

        sendButton?.run {
            // The button starts disabled when no email has been entered yet.
            isEnabled = !emailInputView?.email.isNullOrEmpty()
            addRelatedEditText(emailInputView?.editText)
            setOnClickListener { checkEmailAndContinue() }
        }
        loginForPhoneView?.run {
            visibility = if (!canChange) View.GONE else View.VISIBLE
            setOnClickListener {
                this@LoginSwitchEmailCheckFragment.closeInput()

                // Publishes page-change option 2 to the shared view model; the keyboard is hidden
                // first.
                emailViewModel.loginSwitchPageChangeLiveData.setValue(
                    LoginSwitchPageChangeOptions(2)
                )
            }
        }

        // Observed with this fragment as owner, so results arrive only while it is active.
        emailViewModel.accountCheckLiveData.observe(this, Observer<PassportAccountCheckResult> { result ->
            onAccountCheckResult(result)
        })
        emailViewModel.emailOperationResultLiveData.observe(this, emailOperationObserver)

        lastVisibleViewOpenedKeyboard = loginForPhoneView
        lastEditText = emailInputView?.editText

        (parentFragment?.parentFragment)?.let {
            // requireView throws if the grandparent fragment has no view yet.
            emailInputView?.setAutoScrollConfig(it.requireView(), loginForPhoneView)
        }
    }

    /**
     * Gates run in order: network, accepted privacy terms, email format, then not the logged-in
     * account. Only the format and logged-in gates give feedback; the others return silently.
     */
    fun checkEmailAndContinue() {
        if (!isNetworkConnected()) {
            return
        }
        reportViewModel.trackPageBtnClick(pageNameForPV, StringFog.decrypt(""))
        // A missing terms view does not block the check.
        if (loginPrivacyTerms != null && !loginPrivacyTerms!!.isAcceptPrivacyTerms) {
            return
        }
        val email = emailInputView?.email
        if (!emailViewModel.isEmailValid(requireActivity(), email)) {
            emailInputView?.setTextRuleError()
            return
        }

        val loginAccount = AccountManager.getInstance().loginedAccount
        if (!isLaunchLogin && TextUtils.equals(email, loginAccount?.name)) {
            ToastUtil.showToastLong(requireActivity(), R.string.sdk_email_is_logged_in_tooltip)
            return
        }

        // The answer arrives through accountCheckLiveData and is handled by onAccountCheckResult.
        emailViewModel.checkPassport(requireActivity(), email)
    }

    fun submitIfFilled() {
        val email = emailInputView?.email
        val password = emailPasswordView?.password
        // Emptiness is checked before validation, so a half-filled form shows no format error.
        if (password.isNullOrEmpty() || email.isNullOrEmpty()) {
            return
        }

        if (!emailViewModel.isEmailValid(requireActivity(), email)) {
            emailInputView?.setTextRuleError()
            return
        }

        this@LoginSwitchEmailCheckFragment.closeInput()
        emailInputView?.clearFocus()
        // Carries the email and password directly, with no passport check.
        emailViewModel.loginSwitchEmailPageChangeLiveData.setValue(
            LoginSwitchPageChangeOptions(4, null, null, email, password)
        )
    }

    /**
     * Kept as a field so the same observer instance is registered in inflateStub.
     */
    private val emailOperationObserver = Observer<Int> { onEmailOperationResult(it) }

    fun onEmailOperationResult(result: Int) {
        // While the request runs, switching is blocked and the button shows its progress
        if (result == 1) {
            loginForPhoneView?.isEnabled = false
            sendButton?.start()
        } else {
            loginForPhoneView?.isEnabled = true
            sendButton?.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        if (emailInputView?.editText?.isFocused == true) {
            delayComputeScrollY()
        }
    }

    private fun onAccountCheckResult(result: PassportAccountCheckResult) {
        // The phone link is re-enabled whatever the result.
        loginForPhoneView?.isEnabled = true

        // The tag keeps the email of the previous check
        val tagEmail = emailInputView?.tag as? String
        val email = emailInputView?.email
        val isEditNotAccount = !TextUtils.equals(tagEmail, email)
        emailInputView?.tag = email

        // Option 4 carries the result when the passport exists; otherwise the email field loses
        // focus and option 5 is sent.
        if (result.isPassportCreated) {
            if (isEditNotAccount) {
                reportViewModel.trackPvResult(email.orEmpty(), StringFog.decrypt(""), StringFog.decrypt(""), tagEmail)
            }
            emailViewModel.loginSwitchEmailPageChangeLiveData.setValue(
                LoginSwitchPageChangeOptions(4, result)
            )
        } else {
            emailInputView?.editText?.clearFocus()
            if (isEditNotAccount) {
                reportViewModel.trackPvResult(email.orEmpty(), StringFog.decrypt(""), StringFog.decrypt(""), tagEmail)
            }
            emailViewModel.loginSwitchEmailPageChangeLiveData.setValue(
                LoginSwitchPageChangeOptions(5, result)
            )
        }
    }

    override fun setSelectedUserInfo(info: UserListInfo?) {
        info?.let {
            if (it.name == null) {
                // return@let leaves only the let block, so a nameless entry keeps the previous
                // selection and publishes nothing.
                return@let
            }
            currentSelectedUser = it
            emailViewModel.loginSwitchEmailPageChangeLiveData.setValue(
                LoginSwitchPageChangeOptions(4, null, currentSelectedUser)
            )
        }
    }
}
