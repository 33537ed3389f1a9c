/*
 * Runs the mobile-number registration form shown inside a parent mobile login fragment. `setup`
 * borrows the parent's area-code/mobile input and hides the parent's password view. It then wires
 * its own verify-code field, password field and send button into one focus chain, and posts a
 * delayed verify-code request. Two view-model live data streams drive the send button's state and
 * the verify-code view. `submitRegister` checks the mobile, the password and the code in that
 * order before asking the view model to register.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "mobileregview")
class LoginSwitchMobileRegisterFragment : BaseLoginSwitchFragment() {

    // Views are looked up from the fragment while it has no view yet, otherwise from its view
    private val sendButtonLazy: FindViewLazy<SendButton> =
        if (view == null) FindViewLazy(this, R.id.btnReg) else FindViewLazy(view!!, R.id.btnReg)
    private val passwordViewLazy: FindViewLazy<EmailPasswordView> =
        if (view == null) FindViewLazy(this, R.id.llPwd) else FindViewLazy(view!!, R.id.llPwd)
    private val verifyCodeViewLazy: FindViewLazy<EmailVerifyCodeView> =
        if (view == null) FindViewLazy(this, R.id.llVerifyCode) else FindViewLazy(view!!, R.id.llVerifyCode)

    private val tipTextLazy: FindViewLazy<TextView> =
        if (view == null) FindViewLazy(this, R.id.tvPwdHint) else FindViewLazy(view!!, R.id.tvPwdHint)

    /**
     * Each property reads its view through the matching holder above; the type is nullable, so
     * every use below goes through a safe call.
     */
    private val sendButton: SendButton? by sendButtonLazy
    private val passwordView: EmailPasswordView? by passwordViewLazy
    private val verifyCodeView: EmailVerifyCodeView? by verifyCodeViewLazy
    private val tipText: TextView? by tipTextLazy

    /**
     * Belongs to the parent fragment and is assigned only in `setup`; it stays null if the parent
     * is not a `LoginSwitchMobileFragment`.
     */
    private var mobileInput: AreaMobileInputView? = null
    private var parentPasswordView: EmailPasswordView? = null
    /**
     * Read once in `setup`, so `submitRegister` and `requestVerifyCode` both use the country held
     * by the input at that moment.
     */
    private var countryInfo: CountryMobileAreaCodeInfo? = null

    /**
     * Kept as a field so the same observer instance is passed to `observe` in `setup`.
     */
    private val sendStateObserver = Observer<Int> {
        setSendButtonState(it)
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_mobile_register
    }

    /**
     * State 1 starts the button; every other value stops it, e.g. 0 or 3 both call `stop`.
     */
    private fun setSendButtonState(state: Int) {
        when (state) {
            1 -> {
                sendButton?.start()
            }
            else -> {
                sendButton?.stop()
            }
        }
    }

    /**
     * States 2 and 5 both start the verify-code view; any other state leaves it as it is.
     */
    private fun onVerifyCodeSent(state: Int) {
        when (state) {
            2 -> {
                verifyCodeView?.start()
            }
            5 -> {
                verifyCodeView?.start()
            }
            else -> {}
        }
    }

    /**
     * The field values are read first and then checked in order. The first failing check marks
     * only its own input and returns, so a bad mobile leaves the password and code unchecked.
     * Registration runs only when all three checks pass.
     */
    private fun submitRegister() {
        reportViewModel.trackPageBtnClick(pageNameForPV, StringFog.decrypt(""))
        val areaCode = mobileInput?.areaCode
        val mobile = mobileInput?.mobile
        val password = passwordView?.password
        val verifyCode = verifyCodeView?.verifyCode
        if (!mobileViewModel.checkMobileRule(
                requireActivity(),
                areaCode,
                mobile,
                countryInfo?.regionCode, countryInfo?.regex
            )
        ) {
            mobileInput?.setTextRuleError()
            return
        }
        if (!mobileViewModel.checkNewPasswordRule(requireActivity(), password)) {
            passwordView?.setTextRuleError()
            return
        }
        if (!mobileViewModel.checkVerifyCodeRule(requireActivity(), verifyCode)) {
            verifyCodeView?.setTextRuleError()
            return
        }
        mobileViewModel.registerWithMobile(
            requireActivity(), areaCode, mobile,
            countryInfo?.regionCode, password, verifyCode, pageNameForPV
        )

    }

    /**
     * Reads the mobile and area code at call time; both the manual send action and the delayed
     * automatic request in `setup` use it.
     */
    private fun requestVerifyCode() {
        mobileViewModel.sendVerifyCodeToMobileQuiet(
            requireActivity(),
            mobileInput?.mobile, mobileInput?.areaCode, countryInfo?.regionCode, IxriZaCore.getGamePlayerName(),
            countryInfo?.regex
        )
    }

    /**
     * Only a user with a non-null mobile is taken; otherwise `currentSelectedUser` keeps its old
     * value and no page change is posted.
     */
    override fun setSelectedUserInfo(info: UserListInfo?) {
        if (info?.mobile != null) {
            currentSelectedUser = info
            Bundle().apply {
                putString(
                    StringFog.decrypt(""),
                    currentSelectedUser?.userid
                )
            }
            // Posts page option 7 with the chosen user to whoever observes this live data.
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value =
                LoginSwitchPageChangeOptions(
                    7,
                    userListInfo = currentSelectedUser
                )
        }
    }

    override fun setup() {
        super.setup()
        // Focus and keyboard handling use the send button as the last visible view and the
        // password field as the last edit text.
        lastVisibleViewOpenedKeyboard = sendButton
        lastEditText = passwordView?.editText
        if (parentFragment is LoginSwitchMobileFragment) {
            val parent = parentFragment as LoginSwitchMobileFragment
            mobileInput = parent.findAreaMobileInputView()?.apply {
                setImeActionDoneAndRelatedButton(sendButton)
                setSelectedListener(object : EmailInputView.EmailSelectedListener {
                    // The text listener is removed before the selection is applied, so option 6
                    // below is no longer posted by this input.
                    override fun onEmailSelected(info: UserListInfo) {
                        this@LoginSwitchMobileRegisterFragment.closeInput()
                        mobileInput?.setEditTextAfterTextChanged(null)
                        setSelectedUserInfo(info)
                    }
                })
                setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                    override fun onAfterTextChanged(text: String?) {
                        // Every text change in the mobile field posts page option 6.
                        mobileViewModel.loginSwitchMobilePageChangeLiveData.value =
                            LoginSwitchPageChangeOptions(6)
                    }

                })
                setImeActionNext()
                // Together with the verify-code settings below, focus moves from mobile to verify
                // code and then to password.
                setNextFocusEditText(verifyCodeView?.editText)
            }
            countryInfo = mobileInput?.country
            parentPasswordView = parent.findEmailPasswordView()
            // The parent's password view is hidden and its text listener cleared, because this
            // form uses its own password field.
            showLoginInputPasswordView(parentPasswordView, false)
            parentPasswordView?.setEditTextAfterTextChanged(null)
            (parent.parentFragment as LoginSwitchFragment?)?.switchAccountArea?.let {
                mobileInput?.setAutoScrollConfig(it)
                passwordView?.setAutoScrollConfig(it, tipText)
                verifyCodeView?.setAutoScrollConfig(it)
            }
        }
        passwordView?.setDefaultVisible(true)
        passwordView?.setEditTextFocusChangeListener(object :
            BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // The password tip shows only while the password field has focus; the event is
                // then passed on to the shared last-edit-text listener.
                tipText?.visibility = if (hasFocus) View.VISIBLE else View.GONE
                onLastEditTextFocusChangeListener.onFocusChange(v, hasFocus)
            }

        })
        passwordView?.setImeActionDoneAndRelatedButton(sendButton)
        verifyCodeView?.apply {
            setSendText(this@LoginSwitchMobileRegisterFragment.getStringById(R.string.sdk_send_button))
            editText?.hint = this@LoginSwitchMobileRegisterFragment.getStringById(R.string.sdk_uc_mobileCode_inputbox)
            setImeActionNext()
            setNextFocusEditText(passwordView?.editText)
            // Tapping send on the verify-code view closes the keyboard and requests a code for the
            // current mobile.
            setSendVerifyAction {
                this@LoginSwitchMobileRegisterFragment.closeInput()
                requestVerifyCode()
            }
        }
        sendButton?.apply {
            // The button starts disabled, and the mobile, code and password edit texts are
            // registered with it.
            isEnabled = false
            addRelatedEditText(mobileInput?.editText)
            addRelatedEditText(verifyCodeView?.editText)
            addRelatedEditText(passwordView?.editText)
            setOnClickListener {
                this@LoginSwitchMobileRegisterFragment.closeInput()
                submitRegister()
            }
        }
        // Both observers are bound to this fragment's lifecycle.
        mobileViewModel.mobileOperationResultLiveData.observe(
            this@LoginSwitchMobileRegisterFragment,
            sendStateObserver
        )
        mobileViewModel.mobileSendVerifyCodeLiveData.observe(
            this@LoginSwitchMobileRegisterFragment
        ) {
            onVerifyCodeSent(it)
        }
        // Requests a code automatically after the helper's delay, through `runnableTaskHelper`.
        postDelayed(RunnableTaskHelper.DELAY_MILLIS_SEND_VCCODE, {
            requestVerifyCode()
        }, runnableTaskHelper)

        // The verify-code field gets focus and the keyboard when the page opens.
        requestEditFocusAndOpenKeyboardWhenOpen(verifyCodeView?.editText)

    }


}
