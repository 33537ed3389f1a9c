/*
 * Runs the mobile-number sign-in page inside the account switch flow. setup takes the mobile and
 * password input views from the enclosing LoginSwitchMobileFragment, wires their listeners, and
 * then preselects a saved user or fills in an autofill password. Choosing a saved user either
 * loads its stored auto-login session, which puts defaultPassword in the password box, or leaves
 * the box empty. The inherited isAutoLogin and isRemoveAll flags record whether the box holds that
 * placeholder. Editing the mobile number or pressing delete resets them. On submit the input is
 * checked, then mobileViewModel either verifies the stored session or logs in with the typed
 * password, and progress comes back through loginOperationResult.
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
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "mobileloginview")
class LoginSwitchMobileSignInFragment : BaseLoginSwitchSignInFragment() {

    /**
     * Read from the fragment arguments on first use and false when there are no arguments. It is
     * only passed on to verifySession.
     */
    private val needVerify by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }

    /**
     * These views belong to the parent LoginSwitchMobileFragment and stay null until setup finds
     * them, so every use goes through a safe call.
     */
    private var mobileInput: AreaMobileInputView? = null
    private var passwordInput: EmailPasswordView? = null
    /**
     * Mobile number captured in setup. When no saved user is selected, any edit that moves away
     * from it calls onBackPressed.
     */
    private var selectedMobile: String? = null

    override fun layoutId() = R.layout.uc_login_switch_mobile_sign_in

    private val forgetPasswordView: TextView? by (if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvForgetPassword)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvForgetPassword)
    })

    private val signInButton: SendButton? by (if (view == null) {
        FindViewLazy<SendButton>(this, R.id.btnSignIn)
    } else {
        FindViewLazy<SendButton>(view!!, R.id.btnSignIn)
    })

    override fun setup() {
        super.setup()
        (parentFragment as? LoginSwitchMobileFragment)?.let {
            mobileInput = it.findAreaMobileInputView()
            passwordInput = it.findEmailPasswordView()
            selectedMobile = mobileInput?.getMobile()
            (it.parentFragment as LoginSwitchFragment?)?.let { parent ->
                parent.switchAccountArea?.let { area ->
                    mobileInput?.setAutoScrollConfig(area)
                    // The forget-password view is passed along so auto-scrolling can take it into
                    // account with the password field.
                    passwordInput?.setAutoScrollConfig(area, forgetPasswordView)
                }
            }
        }
        lastVisibleViewOpenedKeyboard = signInButton
        lastEditText = passwordInput?.getEditText()

        mobileInput?.apply {
            // Choosing a saved user from the list hides the keyboard and fills both inputs through
            // setSelectedUserInfo.
            setSelectedListener(object : EmailInputView.EmailSelectedListener {
                override fun onEmailSelected(info: UserListInfo) {
                    this@LoginSwitchMobileSignInFragment.closeInput()
                    this@LoginSwitchMobileSignInFragment.setSelectedUserInfo(info)
                }
            })

            // currentSelectedEmail holds the selected user's mobile here. If the typed number
            // differs from it, the placeholder password is cleared when auto-login was on, and the
            // page changes. If the same number is typed back, auto-login is re-armed.
            setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                override fun onAfterTextChanged(s: String?) {
                    if (currentSelectedEmail != null) {
                        if (!TextUtils.equals(mobileInput?.getMobile(), currentSelectedEmail)) {
                            if (isAutoLogin) {
                                resetInputs()
                            }
                            onBackPressed()
                        } else {
                            passwordInput?.clearFocus()
                            isAutoLogin = true
                            isRemoveAll = true
                        }
                    } else {
                        if (!TextUtils.equals(selectedMobile, mobileInput?.getMobile())) {
                            onBackPressed()
                        }
                    }
                }

            })

            setImeActionNext()
            setNextFocusEditText(passwordInput?.getEditText())
        }

        passwordInput?.apply {
            showLoginInputPasswordView(this, true)
            // Every key in the password field goes to onPasswordKey, which only acts on delete.
            setEditTextKeyListener { view, keyCode, event -> onPasswordKey(view, keyCode, event) }
            setImeActionDoneAndRelatedButton(signInButton)
        }

        signInButton?.apply {
            // The button starts disabled, and both edit texts are registered with it as related
            // fields.
            setEnabled(false);
            addRelatedEditText(mobileInput?.getEditText())
            addRelatedEditText(passwordInput?.getEditText())
            setOnClickListener { view: View -> onSignInClick(view) }
        }

        bindForgetPasswordClick()

        // Mobile reset results go through onResetPasswordResult. Email reset results only matter
        // when they name the selected user, and then they only drop an auto-login placeholder.
        mobileViewModel.resetPasswordLiveData.observe(this, resetPasswordObserver)
        emailViewModel.resetPasswordLiveData.observe(this) {
            if (it.isSuccess && !it.userName.isNullOrEmpty()) {
                if (it.userName == currentSelectedUser?.name) {
                    if (isAutoLogin) {
                        resetInputs()
                    }
                }
            }
        }

        // A preselected user id takes priority over an autofill password. The country is cleared
        // first and then set from the user's region code in setSelectedUserInfo, if the user has a
        // mobile.
        if (!selectUserId.isNullOrEmpty()) {
            mobileInput?.setCountry(null)
            setSelectedUserInfo(mobileInput?.findUserInfoById(selectUserId))
        } else if (!autofillPassword.isNullOrEmpty()) {
            // The autofill path has no saved user, so the cached country is used instead.
            val defaultCountry = CountryManager.getInstance().getCacheCountry()
            mobileInput?.setCountry(defaultCountry)
            passwordInput?.setPassword(autofillPassword)
        }
        requestEditFocusAndOpenKeyboardWhenOpen(passwordInput?.getEditText())
    }

    /**
     * Leaves the box empty and clears both flags, so the next submit takes the typed-password
     * path.
     */
    private fun resetInputs() {
        passwordInput?.setPassword(null)
        isRemoveAll = false
        isAutoLogin = false
    }

    private fun onBackPressed() {
        // isResetPassword is set by onResetPasswordResult just before it rewrites the mobile
        // field. The first call after that is swallowed, so the rewrite does not change the page.
        if (isResetPassword) {
            isResetPassword = false
            return
        }
        // Focus and the keyboard are only dropped when the mobile field is not focused, so typing
        // in the mobile field keeps its keyboard.
        if (mobileInput?.getEditText()?.isFocused == false) {
            passwordInput?.getEditText()?.clearFocus()
            closeInput()
        }
        mobileViewModel.loginSwitchMobilePageChangeLiveData.setValue(
            LoginSwitchPageChangeOptions(
                6
            )
        )
    }

    /**
     * A null user, or one without a mobile, only clears the country. Otherwise the stored session
     * decides the password box: an empty or unusable session leaves it empty with isAutoLogin
     * false. isRemoveAll is true in every branch that has a mobile, so the first delete empties
     * the box.
     */
    override fun setSelectedUserInfo(info: UserListInfo?) {
        val mobile = info?.getMobile()
        if (mobile != null) {
            this.currentSelectedUser = info
            this.currentSelectedEmail = mobile
            val autoLoginSession = getAutoLoginSession(info)
            if (TextUtils.isEmpty(autoLoginSession)) {
                passwordInput?.setPassword(null)
                isAutoLogin = false
                isRemoveAll = true
            } else {
                // A session string that does not split into at least two parts throws on get(1).
                // The exception is logged and the stored session is removed.
                try {
                    // The stored session holds the user id followed by the session id
                    autoUserId = autoLoginSession?.split(StringFog.decrypt(""))?.toTypedArray()?.get(0)
                    autoSessionId = autoLoginSession?.split(StringFog.decrypt(""))?.toTypedArray()?.get(1)
                } catch (e: Exception) {
                    LogUtil.e(Log.getStackTraceString(e))
                    removeAutoLoginSession(info)
                }
                // If either part is empty after parsing, the page falls back to the
                // manual-password state.
                if (TextUtils.isEmpty(autoUserId) || TextUtils.isEmpty(autoSessionId)) {
                    passwordInput?.setPassword(null)
                    isAutoLogin = false
                    isRemoveAll = true
                } else {
                    // submitLogin compares the box with defaultPassword to choose session
                    // verification over a password login.
                    passwordInput?.setPassword(defaultPassword)
                    passwordInput?.clearFocus()
                    isAutoLogin = true
                    isRemoveAll = true
                }
            }
            // The country comes from the saved user's region code, so the area prefix matches the
            // stored number.
            val selectedCountry = CountryManager.getInstance().getCountryByRegionCode(info?.regionCode)
            mobileInput?.setCountry(selectedCountry)
        } else {
            mobileInput?.setCountry(null)
        }
    }

    private fun isNeedVerify(): Boolean {
        return needVerify
    }


    private fun bindForgetPasswordClick() {
        forgetPasswordView?.setOnClickListener { onForgetPasswordClick(it) }
    }

    /**
     * The mobile, the region code and the area code are only added when a mobile is typed. The
     * encrypted mobile is only added when the typed number matches the selected user. The launch
     * flag and a fixed string are always added before the fragment opens and the click is tracked.
     */
    private fun onForgetPasswordClick(view: View) {
        this@LoginSwitchMobileSignInFragment.closeInput()
        val bundle = Bundle()
        mobileInput?.getMobile()?.let { mobile ->
            if (mobile.isNotEmpty()) {
                bundle.putString(StringFog.decrypt(""), mobile)
                bundle.putString(StringFog.decrypt(""), currentSelectedUser?.getRegionCode())
                bundle.putString(StringFog.decrypt(""), mobileInput?.getAreaCode())
                if (TextUtils.equals(mobile, currentSelectedUser?.getMobile())) {
                    bundle.putString(StringFog.decrypt(""), currentSelectedUser?.getEncryptMobile() ?: "")
                }
            }
        }
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        bundle.putBoolean(StringFog.decrypt(""), isLaunchLogin)
        this@LoginSwitchMobileSignInFragment.openFragment(StringFog.decrypt(""), bundle)
        reportViewModel.trackPageBtnClick(pageNameForPV, StringFog.decrypt(""))
    }

    private fun onSignInClick(view: View) {
        this@LoginSwitchMobileSignInFragment.closeInput()
        // When there is no network, nothing is submitted.
        if (!this@LoginSwitchMobileSignInFragment.isNetworkConnected()) {
            return
        }
        submitLogin()
    }


    private fun submitLogin() {
        reportViewModel.trackPageBtnClick(pageNameForPV, StringFog.decrypt(""))
        val mobile = mobileInput?.getMobile()
        val password = passwordInput?.getPassword()
        // The number format check is skipped when the typed number equals the selected saved
        // user's mobile.
        if (TextUtils.equals(mobile, currentSelectedUser?.getMobile())) {
            // do nothing
        } else {
            if (!mobileViewModel.isMobileNumberValid(requireActivity(), mobile)) {
                mobileInput?.setTextRuleError()
                return
            }
        }
        if (!mobileViewModel.checkLoginPasswordRule(requireActivity(), password)) {
            passwordInput?.setTextRuleError()
            return
        }
        val lastLoginedAccount = AccountManager.getInstance().getLoginedAccount()
        // Unless isLaunchLogin is set, signing in to the account that is already logged in is
        // refused. The number is compared in both plain and encrypted form.
        if (!isLaunchLogin && (TextUtils.equals(mobile, lastLoginedAccount?.getMobile()) || TextUtils.equals(
                mobile.encrypt(), lastLoginedAccount?.getEncryptMobile()
            ))
        ) {
            ToastUtil.showToastLong(
                requireActivity(), R.string.sdk_mobile_is_logged_in_tooltip
            )
            return
        }
        // Example: a saved user with a valid session whose box still shows defaultPassword goes to
        // verifySession with the parsed ids. If the user pressed delete and retyped, isAutoLogin
        // is false and loginWithMobile runs instead.
        if (isAutoLogin && TextUtils.equals(defaultPassword, password)) {
            mobileViewModel.verifySession(
                getActivity(),
                currentSelectedUser?.getEncryptMobile(),
                currentSelectedUser?.getMobile(),
                autoUserId,
                autoSessionId,
                true,
                isNeedVerify(),
                true,
                pageNameForPV
            )
        } else {
            // This is set so that a later delete in the password box clears the whole box.
            isRemoveAll = true
            // For the selected user, the stored encrypted and plain mobiles are sent with false. A
            // newly typed number is sent in both positions with true.
            if (TextUtils.equals(mobile, currentSelectedUser?.getMobile())) {
                mobileViewModel.loginWithMobile(
                    requireActivity(), false, "", currentSelectedUser?.getEncryptMobile(),
                    currentSelectedUser?.getMobile(), password, pageNameForPV
                )
            } else {
                mobileViewModel.loginWithMobile(
                    requireActivity(), true, "", mobile, mobile, password, pageNameForPV
                )
            }
        }
    }

    /**
     * mobileViewModel's login progress drives this: state 1 calls start() on the sign-in button,
     * state 4 only clears the password, and every other state calls stop().
     */
    override fun loginOperationResult(state: Int) {
        when (state) {
            1 -> signInButton?.start()
            4 -> {
                passwordInput?.setPassword(null)
            }
            else -> signInButton?.stop()
        }
    }


    private fun onPasswordKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // While the box may hold the placeholder, one delete empties it, turns off auto-login,
            // removes the current user's stored session and clears currentSelectedEmail. Later
            // mobile edits then follow the no-selection rule.
            if (isRemoveAll) {
                passwordInput?.setPassword(null)
                isRemoveAll = false
                isAutoLogin = false
                removeAutoLoginSession(currentSelectedUser)
                currentSelectedEmail = null
            }
            passwordInput?.setEditTextRequestFocus()
        }
        // Returning false lets the key still reach the edit text.
        return false
    }

    private val resetPasswordObserver = Observer<PassportResetPasswordResult> {
        onResetPasswordResult(it)
    }

    private fun onResetPasswordResult(result: PassportResetPasswordResult) {
        // A successful reset naming the selected user clears the placeholder state. A different
        // name is written into the mobile field after isResetPassword is set, and the result's
        // country is applied in both cases.
        if (result.isSuccess && !result.userName.isNullOrEmpty()) {
            if (TextUtils.equals(currentSelectedEmail, result.userName)) {
                resetInputs()
            } else {
                isResetPassword = true
                passwordInput?.setPassword(null)
                mobileInput?.setMobile(result.userName)
            }
            mobileInput?.setCountry(result.country)
        }
    }
}
