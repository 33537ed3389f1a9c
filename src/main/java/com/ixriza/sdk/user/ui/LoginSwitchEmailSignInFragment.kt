/*
 * Handles the email-and-password step of the account-switch login screen, reusing the email and
 * password input views owned by the parent LoginSwitchEmailFragment. setup wires the listeners and
 * LiveData observers. A send-button click runs attemptLogin, which validates the input and then
 * refuses an already logged-in account, verifies a stored session, or starts a fresh email login.
 * Picking a saved user fills a placeholder default password and sets isAutoLogin; pressing delete
 * in the password field, or editing the email away from that user, clears that state.
 * Account-check and reset-password results either open a follow-up page or dialog, or reset the
 * fields.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.core.util.encrypt
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "emailloginview")
internal open class LoginSwitchEmailSignInFragment : BaseLoginSwitchSignInFragment() {

    private var emailInput: EmailInputView? = null
    private var passwordView: EmailPasswordView? = null
    private var initialEmail: String? = null
    /**
     * Chooses the fragment or its root view as the lookup source, depending on whether view is
     * already set when the field initialises.
     */
    private val sendButtonLazy: Lazy<SendButton?> =
        if (view == null) FindViewLazy<SendButton>(this, R.id.btnSignIn) else FindViewLazy<SendButton>(view!!, R.id.btnSignIn)
    private val forgetPasswordLazy: Lazy<TextView?> =
        if (view == null) FindViewLazy<TextView>(this, R.id.tvForgetPassword) else FindViewLazy<TextView>(view!!, R.id.tvForgetPassword)

    private val sendButton: SendButton? by sendButtonLazy
    private val forgetPasswordView: TextView? by forgetPasswordLazy

    /**
     * Read from the arguments on first access, and false when there are no arguments. It is passed
     * as continueLogin when a stored session is verified.
     */
    private val needVerify: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }

    override fun layoutId(): Int = R.layout.uc_login_switch_email_sign_in

    /**
     * Numeric result from the base class: 1 starts the send button, 4 only clears the password
     * without touching the button, and every other code stops the button.
     */
    override fun loginOperationResult(loginResult: Int) {
        when (loginResult) {
            1 -> sendButton?.start()
            4 -> passwordView?.setPassword(null)
            else -> sendButton?.stop()
        }
    }

    private fun bindForgetPasswordClick() {
        // Repeated taps rejected by the throttle helper are ignored. A valid tap asks the view
        // model to check the typed email, and the answer comes back to handleAccountCheck through
        // accountCheckLiveData.
        forgetPasswordView?.setOnClickListener {
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return@setOnClickListener
            }
            closeInput()
            emailViewModel.checkPassport(requireActivity(), emailInput?.email)
            reportViewModel.trackPageBtnClick(pageNameForPV, StringFog.decrypt(""))
        }
    }

    /**
     * 尝试登录
     */
    private fun attemptLogin() {
        // The click is tracked before validation, so failed attempts are counted too.
        reportViewModel.trackPageBtnClick(pageNameForPV, StringFog.decrypt(""))

        val email = emailInput?.email
        val password = passwordView?.password

        // Check for a valid email.
        if (!emailViewModel.isEmailValid(requireActivity(), email)) {
            // A validation failure marks the field and returns, so no request is sent; the email
            // is checked before the password.
            emailInput?.setTextRuleError()
            return
        }
        // Check for a valid password.
        if (!emailViewModel.checkLoginPasswordRule(requireActivity(), password)) {
            passwordView?.setTextRuleError()
            return
        }

        // Unless this is the launch login, an email equal to the logged-in account's name, mobile
        // or encrypted mobile only shows a toast.
        val loginedAccount = AccountManager.getInstance().loginedAccount
        // 1.输入的账号与当前已登录的账号一致时，提示用户已登录
        // 2.密码与自动登录的默认密码一致时，为自动登录，需二次校验
        // 3.否则走新的登录流程
        if (!isLaunchLogin && (TextUtils.equals(email, loginedAccount?.name) ||
                TextUtils.equals(email, loginedAccount?.mobile) ||
                TextUtils.equals(email.encrypt(), loginedAccount?.encryptMobile))
        ) {
            ToastUtil.showToastLong(
                requireActivity(),
                R.string.sdk_email_is_logged_in_tooltip
            )
            return
        } else if (isAutoLogin && defaultPassword == password) {
            // The field still holds the placeholder defaultPassword set by setSelectedUserInfo, so
            // the stored autoSessionId is verified instead of sending a typed password.
            emailViewModel.verifySessionLogin(
                activity, email, email, password, "", keepSession = true, isSwitchAccount = true,
                continueLogin = needVerify, sessionId = autoSessionId.orEmpty()
            )
        } else {
            // Set so that the next delete key in the password field wipes the whole field.
            isRemoveAll = true
            emailViewModel.loginFromEmail(requireActivity(), email, password, "")
        }
    }

    override fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        // Null info or a null name leaves all state unchanged.
        val newEmailInput = userListInfo?.name ?: return

        currentSelectedUser = userListInfo
        currentSelectedEmail = newEmailInput

        // The session string is split into two parts: part 0 becomes autoUserId and part 1 becomes
        // autoSessionId.
        val userId = getAutoLoginSession(userListInfo)

        if (TextUtils.isEmpty(userId)) {
            passwordView?.setPassword(null)
            isAutoLogin = false
            isRemoveAll = true
        } else {
            // A string with only one part makes get(1) throw; the exception is logged and this
            // user's stored session is removed.
            try {
                autoUserId = userId?.split(StringFog.decrypt(""))?.toTypedArray()?.get(0)
                autoSessionId = userId?.split(StringFog.decrypt(""))?.toTypedArray()?.get(1)
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
                removeAutoLoginSession(userListInfo)
            }

            if (TextUtils.isEmpty(autoUserId) || TextUtils.isEmpty(autoSessionId)) {
                passwordView?.setPassword(null)
                isAutoLogin = false
                isRemoveAll = true
            } else {
                // With both ids present, the placeholder password is shown so that attemptLogin
                // takes the session branch, and focus leaves the password field.
                passwordView?.setPassword(defaultPassword)
                passwordView?.clearFocus()
                isAutoLogin = true
                isRemoveAll = true
            }
        }
    }

    override fun setup() {
        super.setup()

        // The input views belong to the parent fragment. When the parent is not
        // LoginSwitchEmailFragment they stay null, and every later safe call on them is skipped.
        val fragment = parentFragment
        if (fragment is LoginSwitchEmailFragment) {
            emailInput = fragment.getEmailInputView()
            passwordView = fragment.getEmailPasswordView()
            initialEmail = emailInput?.email
            // The grandparent's switchAccountArea, or its root view when that is null, becomes the
            // auto-scroll container for both inputs.
            val parentParentFragment = parentFragment?.parentFragment
            if (parentParentFragment != null) {
                emailInput?.setAutoScrollConfig(
                    (parentParentFragment as LoginSwitchFragment).switchAccountArea
                    ?: parentParentFragment.requireView()
                )
                passwordView?.setAutoScrollConfig(
                    (parentParentFragment as LoginSwitchFragment).switchAccountArea
                    ?: parentParentFragment.requireView(),
                    forgetPasswordView
                )
            }
        }

        lastVisibleViewOpenedKeyboard = sendButton
        lastEditText = passwordView?.editText

        emailInput?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
            override fun onEmailSelected(info: UserListInfo) {
                closeInput()
                setSelectedUserInfo(info)
            }
        })

        emailInput?.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
            override fun onAfterTextChanged(text: String?) {
                // currentSelectedEmail is non-null only after a user was picked. Changing the
                // email away from it drops the auto-login state and calls goBack, while typing it
                // back restores isAutoLogin and isRemoveAll.
                if (currentSelectedEmail != null) {
                    // 出现过切换账号
                    if (!TextUtils.equals(emailInput?.email, currentSelectedEmail)) {
                        if (isAutoLogin) {
                            clearLoginState()
                        }
                        goBack()
                    } else {
                        passwordView?.clearFocus()
                        isAutoLogin = true
                        isRemoveAll = true
                    }
                } else {
                    // 初始化过账号
                    if (!TextUtils.equals(initialEmail, emailInput?.email)) {
                        goBack()
                    }
                }
            }
        })

        emailInput?.setImeActionNext()
        emailInput?.setNextFocusEditText(passwordView?.editText)

        showLoginInputPasswordView(passwordView, true)

        passwordView?.setEditTextKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // On delete, a field still marked isRemoveAll is wiped whole, the selected user's
                // saved session is removed, and currentSelectedEmail is cleared, so later email
                // edits compare against initialEmail. Returning false leaves the key event to the
                // edit text's normal handling.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (isRemoveAll) {
                        passwordView?.setPassword(null)
                        isRemoveAll = false
                        isAutoLogin = false
                        removeAutoLoginSession(currentSelectedUser)
                        currentSelectedEmail = null
                    }
                    passwordView?.setEditTextRequestFocus()
                }
                return false
            }
        })

        passwordView?.setImeActionDoneAndRelatedButton(sendButton)

        sendButton?.setEnabled(false)
        sendButton?.addRelatedEditText(emailInput?.editText)
        sendButton?.addRelatedEditText(passwordView?.editText)

        sendButton?.setOnClickListener {
            closeInput()
            // 检查网络连接
            if (!isNetworkConnected()) {
                return@setOnClickListener
            }
            attemptLogin()
        }

        bindForgetPasswordClick()

        // Email-side reset results go to resetPasswordObserver. The mobile-side observer below
        // clears auto-login only when the reset account's encrypted mobile matches the selected
        // user.
        emailViewModel.resetPasswordLiveData.observe(this, resetPasswordObserver)

        emailViewModel.accountCheckLiveData.observe(this) { passportAccountCheckResult: PassportAccountCheckResult ->
            handleAccountCheck(passportAccountCheckResult)
        }

        mobileViewModel.resetPasswordLiveData.observe(this) { resetPasswordResult: PassportResetPasswordResult ->
            if (resetPasswordResult.isSuccess) {
                if (!resetPasswordResult.encryptMobile.isNullOrEmpty()) {
                    if (resetPasswordResult.encryptMobile == currentSelectedUser?.encryptMobile) {
                        // 若修改的为当前自动登录的账号/当前手机账号则需清除自动登录状态
                        if (isAutoLogin) {
                            clearLoginState()
                        }
                    }
                }
            }
        }

        // With no preselected user id, an autofill password is filled in when present. Otherwise
        // the matching saved user is selected, which may set the placeholder password.
        if (selectUserId.isNullOrEmpty()) {
            if (!autofillPassword.isNullOrEmpty()) {
                passwordView?.setPassword(autofillPassword)
            }
        } else {
            setSelectedUserInfo(emailInput?.findUserInfoById(selectUserId))
        }

        requestEditFocusAndOpenKeyboardWhenOpen(passwordView?.editText)
    }

    private fun handleAccountCheck(result: PassportAccountCheckResult) {
        val email = emailInput?.email

        // A verified account opens a follow-up fragment that carries the email and isLaunchLogin.
        // Otherwise the reset-password dialog is shown; when the email equals the current
        // account's name it shows without its button and with the FAQ message.
        if (result.isVerifiedFlag) {
            val showDialogBundle = Bundle()
            showDialogBundle.putString(StringFog.decrypt(""), email)
            showDialogBundle.putBoolean(StringFog.decrypt(""), isLaunchLogin)
            showDialogBundle.putString(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            openFragment(StringFog.decrypt(""), showDialogBundle)
        } else {
            val args = Bundle()
            args.putString(StringFog.decrypt(""), email)
            val isCurrentAccount = accountViewModel.getAccountInfo()?.name == email
            ResetPwdServiceManager.showResetPwdDialog(
                fragment = this@LoginSwitchEmailSignInFragment,
                args = args,
                dialogTag = StringFog.decrypt(""),
                noShowButton = isCurrentAccount,
                messageRes = if (isCurrentAccount) {
                    R.string.sdk_uc_dialog_faq_message
                } else {
                    R.string.sdk_uc_unverifyemail_hint
                },
                email = accountViewModel.getAccountInfo()?.name
            )
        }
    }

    /**
     * Clearing isRemoveAll as well means the next delete key only requests focus.
     */
    private fun clearLoginState() {
        passwordView?.setPassword(null)
        isRemoveAll = false
        isAutoLogin = false
    }

    private fun goBack() {
        // Consumes the one-shot flag set by resetPasswordObserver and skips the page switch once.
        if (isResetPassword) {
            isResetPassword = false
            return
        }
        // The keyboard is closed only when the email field does not have focus.
        val needCloseKeyboard = emailInput?.editText?.isFocused == false
        if (needCloseKeyboard) {
            passwordView?.editText?.clearFocus()
            closeInput()
        }
        // Setting value, which LiveData requires on the main thread, notifies observers of
        // loginSwitchEmailPageChangeLiveData with option 3.
        emailViewModel.loginSwitchEmailPageChangeLiveData.value =
            LoginSwitchPageChangeOptions(3)
    }

    private val resetPasswordObserver = Observer { t: PassportResetPasswordResult ->
        if (t.isSuccess && !t.userName.isNullOrEmpty()) {
            if (TextUtils.equals(currentSelectedEmail, t.userName)) {
                clearLoginState()
            } else {
                // 重置的是其他账号的密码时，清空密码框并填入该账号
                isResetPassword = true
                passwordView?.setPassword(null)
                emailInput?.setEmail(t.userName)
            }
        }
    }
}
