/*
 * Drives the mobile-number step of a login switch flow: it borrows the phone input and password
 * views from its LoginSwitchMobileFragment parent, validates the number and asks mobileViewModel
 * to check for a passport account. Results return through accountCheckLiveData and
 * mobileOperationResultLiveData, which this fragment observes and turns into page-change options
 * posted on loginSwitchMobilePageChangeLiveData or loginSwitchPageChangeLiveData. Until
 * inflateStub fetches areaMobileInput and emailPasswordView they stay null, so the handlers that
 * reach them through safe calls do nothing. The input's tag keeps the last checked number in
 * encrypted form, which lets each check tell whether the user changed it.
 */
package com.ixriza.sdk.user.ui

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.util.encrypt
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.restartInput
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "mobileinputview")
internal class LoginSwitchMobileCheckFragment : BaseLoginSwitchCheckFragment() {
    /**
     * Set only in inflateStub and only when the parent is a LoginSwitchMobileFragment; otherwise
     * it stays null.
     */
    private var areaMobileInput: AreaMobileInputView? = null
    private var emailPasswordView: EmailPasswordView? = null
    /**
     * Held in a field so one fixed observer instance is registered with
     * mobileOperationResultLiveData.
     */
    private val stateObserver: Observer<Int>

    // Views are looked up through the fragment until its view has been created
    private val sendButton: SendButton? by if (view == null) FindViewLazy<SendButton>(this, R.id.btnNext) else FindViewLazy<SendButton>(view!!, R.id.btnNext)
    private val emailLoginView: TextView? by if (view == null) FindViewLazy<TextView>(this, R.id.tvLoginForEmail) else FindViewLazy<TextView>(view!!, R.id.tvLoginForEmail)
    val loginPrivacyTerms: PrivacyAgreementAcceptView? by if (view == null) FindViewLazy<PrivacyAgreementAcceptView>(this, R.id.loginPrivacyTerms) else FindViewLazy<PrivacyAgreementAcceptView>(view!!, R.id.loginPrivacyTerms)

    init {
        stateObserver =
            Observer<Int> { this.updateSendState(it) }
    }

    override fun inflateStub() {
        vsPhone?.inflate()
        if (parentFragment is LoginSwitchMobileFragment) {
            areaMobileInput = (parentFragment as LoginSwitchMobileFragment).findAreaMobileInputView()
            areaMobileInput?.apply {
                setImeActionDoneAndRelatedButton(sendButton)
                setSelectedListener(object : EmailInputView.EmailSelectedListener {
                    override fun onEmailSelected(userListInfo: UserListInfo) {
                        this@LoginSwitchMobileCheckFragment.closeInput()
                        this@LoginSwitchMobileCheckFragment.setSelectedUserInfo(userListInfo)
                    }
                })
                setEditTextFocusChangeListener(onLastEditTextFocusChangeListener)
            }
            emailPasswordView = (parentFragment as LoginSwitchMobileFragment).findEmailPasswordView()
            showLoginInputPasswordView(emailPasswordView, false)
            // Every password edit attempts a login, but submitMobileLogin returns early until both
            // the number and the password are non-empty.
            emailPasswordView?.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                override fun onAfterTextChanged(s: String?) {
                    submitMobileLogin()
                }
            })
            if (areaMobileInput?.editText?.isFocused == true) {
                restartInput(areaMobileInput?.editText)
            }
        }
        sendButton?.apply {
            // The button starts enabled only when the input already holds a number, such as one
            // filled in before this stub was inflated.
            isEnabled = !areaMobileInput?.mobile.isNullOrEmpty()
        }
        sendButton?.addRelatedEditText(areaMobileInput?.editText)
        sendButton?.setOnClickListener {
            sendVerificationCode()
        }
        emailLoginView?.visibility = if (canChange) View.VISIBLE else View.GONE
        emailLoginView?.setOnClickListener {
            closeInput()
            mobileViewModel.loginSwitchPageChangeLiveData.value = LoginSwitchPageChangeOptions(1)
        }
        // Both observers use this fragment as lifecycle owner, so results stop arriving once it is
        // destroyed.
        mobileViewModel.accountCheckLiveData
            .observe(this) { passportAccountCheckResult -> handleAccountCheck(passportAccountCheckResult) }
        mobileViewModel.mobileOperationResultLiveData.observe(this, stateObserver)

        lastVisibleViewOpenedKeyboard = emailLoginView
        lastEditText = areaMobileInput?.editText

        // requireView throws IllegalStateException if the grandparent fragment has no view at this
        // point.
        parentFragment?.parentFragment?.requireView()?.let {
            areaMobileInput?.setAutoScrollConfig(it, emailLoginView)
        }
    }

    /**
     * Returns silently while either field is empty. A number that CheckUtil.isNumber rejects shows
     * a format toast and marks the input instead of posting option 7 with the number and password.
     */
    private fun submitMobileLogin() {
        val mobileValue = areaMobileInput?.mobile
        val passwordValue = emailPasswordView?.password
        if (mobileValue.isNullOrEmpty() || passwordValue.isNullOrEmpty()) {
            return
        }
        if (CheckUtil.isNumber(mobileValue)) {
            closeInput()
            areaMobileInput?.clearFocus()
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value = (
                    LoginSwitchPageChangeOptions(7, null, null, mobileValue, passwordValue)
                    )
        } else {
            ToastUtil.showToastShort(context, R.string.sdk_mobile_format_invalid_message)
            areaMobileInput?.setTextRuleError()
        }
    }

    override fun onResume() {
        super.onResume()
        if (areaMobileInput?.editText?.isFocused == true) {
            delayComputeScrollY()
        }
    }

    /**
     * Entries without a mobile are ignored; otherwise the user is remembered in
     * currentSelectedUser and posted as option 7.
     */
    override fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        if (userListInfo?.mobile != null) {
            currentSelectedUser = userListInfo
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value =
                LoginSwitchPageChangeOptions(7, null, currentSelectedUser)
        }
    }

    /**
     * Checks stop at the first failure: network, accepted privacy terms, number validity, then,
     * unless isLaunchLogin, a match with the logged-in account's mobile in plain or encrypted
     * form. The click is tracked before the privacy check, so it is recorded even when nothing is
     * sent. Only after all checks does checkPassportAccount run, and its result arrives in
     * handleAccountCheck.
     */
    private fun sendVerificationCode() {
        if (!isNetworkConnected()) {
            return
        }
        reportViewModel.trackPageBtnClick(pageNameForPV, StringFog.decrypt(""))
        // Nothing is sent until the privacy terms are accepted
        if (loginPrivacyTerms?.isAcceptPrivacyTerms == false) {
            return
        }
        val region = areaMobileInput?.country
        val areaCode = areaMobileInput?.areaCode
        val phone = areaMobileInput?.mobile
        if (!mobileViewModel.isMobileValid(requireActivity(), areaCode, phone, region?.regionCode, region?.regex)) {
            areaMobileInput?.setTextRuleError()
            return
        }
        val loginedAccount = AccountManager.getInstance().loginedAccount
        if (!isLaunchLogin && (TextUtils.equals(phone, loginedAccount?.mobile)
                    || TextUtils.equals(phone.encrypt(), loginedAccount?.encryptMobile))
        ) {
            ToastUtil.showToastLong(requireActivity(), R.string.sdk_mobile_is_logged_in_tooltip)
            return
        }
        mobileViewModel.checkPassportAccount(requireActivity(), areaCode, phone, region?.regionCode, region?.regex)
    }

    /**
     * Re-enables the email switch that updateSendState disabled, reports a changed number, then
     * posts option 7 for an existing passport or option 8 after clearing focus.
     */
    private fun handleAccountCheck(passportAccountCheckResult: PassportAccountCheckResult) {
        emailLoginView?.isEnabled = true
        val curMobile = areaMobileInput?.tag as? String
        // If encryption throws, a fallback value is stored and compared like any other.
        val nextMobile = try {
            areaMobileInput?.mobile?.encrypt()
        } catch (e: Exception) {
            ""
        }
        // Example: tag holds encrypted A and the user checks B, so isMobileChanged is true, a
        // modification is tracked and the tag becomes encrypted B; checking B again tracks
        // nothing. On the first check the tag is null, so any non-null result counts as a change.
        val isMobileChanged = !TextUtils.equals(curMobile, nextMobile)
        areaMobileInput?.tag = nextMobile
        if (passportAccountCheckResult.isPassportCreated) {
            if (isMobileChanged) {
                reportViewModel.trackAccountModify(nextMobile.orEmpty(), StringFog.decrypt(""), StringFog.decrypt(""), curMobile)
            }
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value = (
                    LoginSwitchPageChangeOptions(7, passportAccountCheckResult)
                    )
        } else {
            areaMobileInput?.editText?.clearFocus()
            if (isMobileChanged) {
                reportViewModel.trackAccountModify(nextMobile.orEmpty(), StringFog.decrypt(""), StringFog.decrypt(""), curMobile)
            }
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value = (
                    LoginSwitchPageChangeOptions(8, passportAccountCheckResult)
                    )
        }
    }

    /**
     * State 1 locks the email switch and starts the button; 3 or 4 unlock it and stop the button;
     * other values leave both unchanged.
     */
    private fun updateSendState(state: Int) {
        when (state) {
            1 -> {
                emailLoginView?.isEnabled = false
                sendButton?.start()
            }

            3, 4 -> {
                emailLoginView?.isEnabled = true
                sendButton?.stop()
            }
        }
    }
}
