/*
 * Lets a user reset a password by mobile number, verification code and new password, with the
 * number, area code and region prefilled from fragment arguments or the stored account. setup
 * wires the input widgets and observes the view models. A country arriving from the picker or the
 * region lookup can send a code automatically. The send action calls sendResetRequest, and the
 * confirm button calls submitNewPassword, which validates and then calls resetPasswordWithMobile.
 * Shared state (selectedCountry, originalMobile, encryptedMobile) feeds isMobileChanged, which
 * decides whether the typed number or the stored encrypted number goes to the server.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.util.encrypt
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class ResetMobilePwdFragment : BaseUCFragment() {

    /**
     * Evaluated once, on first access: uses the base class accountInfo when set, otherwise
     * AccountManager's accountFromSp, and may still be null.
     */
    private val userInfo: AccountInfo? by lazy {
        if (accountInfo == null) AccountManager.getInstance().accountFromSp else accountInfo
    }

    /**
     * False when the fragment has no arguments or the flag is absent; only resetDimension reads
     * it.
     */
    private val isLaunchLogin: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    /**
     * 打开国家/地区选择时手机号输入框是否有焦点
     */
    private var areaFocused = false

    // views are looked up lazily, from the fragment or from its view if already created
    private val ivBack: ImageView? by (if (view == null) FindViewLazy<ImageView>(this, R.id.ivBack) else FindViewLazy<ImageView>(view!!, R.id.ivBack))
    private val llArea: AreaMobileInputView? by (if (view == null) FindViewLazy<AreaMobileInputView>(this, R.id.llArea) else FindViewLazy<AreaMobileInputView>(view!!, R.id.llArea))
    private val verifyCodeView: EmailVerifyCodeView? by (if (view == null) FindViewLazy<EmailVerifyCodeView>(this, R.id.llVerifyCode) else FindViewLazy<EmailVerifyCodeView>(view!!, R.id.llVerifyCode))
    private val passwordView: EmailPasswordView? by (if (view == null) FindViewLazy<EmailPasswordView>(this, R.id.llNewPwd) else FindViewLazy<EmailPasswordView>(view!!, R.id.llNewPwd))
    private val tvContentTitle: TextView? by (if (view == null) FindViewLazy<TextView>(this, R.id.tvContentTitle) else FindViewLazy<TextView>(view!!, R.id.tvContentTitle))
    private val tvPwdHint: TextView? by (if (view == null) FindViewLazy<TextView>(this, R.id.tvPwdHint) else FindViewLazy<TextView>(view!!, R.id.tvPwdHint))
    private val btnConfirm: SendButton? by (if (view == null) FindViewLazy<SendButton>(this, R.id.btnConfirm) else FindViewLazy<SendButton>(view!!, R.id.btnConfirm))
    private val llResetPwdArea: View? by (if (view == null) FindViewLazy<View>(this, R.id.llResetPwdArea) else FindViewLazy<View>(view!!, R.id.llResetPwdArea))


    /**
     * Set from the country picker, the region-code lookup or the default country; its regionCode
     * and regex drive validation and the send request.
     */
    private var selectedCountry: CountryMobileAreaCodeInfo? = null
    private var userName: String? = null
    /**
     * The mobile shown at setup, kept as the baseline that isMobileChanged compares the current
     * input against.
     */
    private var originalMobile: String? = ""
    /**
     * Encrypted form of the original mobile; when it is null or empty, every request treats the
     * mobile as changed and uses the typed number.
     */
    private var encryptedMobile: String? = ""

    override fun layoutId(): Int {
        return R.layout.uc_mobile_pwd_reset_fragment
    }

    override fun resetDimension() {
        // Extra horizontal padding only applies in landscape when the fragment was launched from
        // login.
        if (isLandscape() && isLaunchLogin) {
            val padding =
                resources.getDimension(R.dimen.uc_login_expire_content_area_lr_margin).toInt()
            llResetPwdArea?.setPadding(padding, 0, padding, 0)
        }
    }

    override fun setup() {
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_reset_password_title)
        countryViewModel.initCountryData()

        ivBack?.setOnClickListener {
            countryViewModel.resetSelectedCountry()
            finish()
        }

        lastVisibleViewOpenedKeyboard = btnConfirm
        lastEditText = passwordView?.editText

        userName = arguments?.getString(StringFog.decrypt(""))
        // Editing of the mobile field defaults to allowed when no arguments are present.
        val canEditable = arguments?.getBoolean(StringFog.decrypt(""), true) ?: true
        var tmpAreaCode = arguments?.getString(StringFog.decrypt(""))
        var tmpMobile = arguments?.getString(StringFog.decrypt(""))
        var tmpRegionCode = arguments?.getString(StringFog.decrypt(""))
        encryptedMobile = arguments?.getString(StringFog.decrypt(""))

        if (tmpAreaCode.isNullOrEmpty()) {
            //区号
            tmpAreaCode = userInfo?.areaCode ?: ""
        }

        // A passed mobile is kept only if it is non-empty and passes isNumberOrStar. Otherwise
        // both the plain and the encrypted mobile come from the stored account, so the pair stays
        // consistent.
        if (tmpMobile.isNullOrEmpty() || !CheckUtil.isNumberOrStar(tmpMobile)) {
            tmpMobile = userInfo?.mobile ?: ""
            encryptedMobile = userInfo?.encryptMobile ?: ""
        }

        if (tmpRegionCode.isNullOrEmpty()) {
            tmpRegionCode = userInfo?.regionCode
        }
        // Must be recorded after the fallbacks above; otherwise isMobileChanged would report a
        // change for the prefilled account number.
        originalMobile = tmpMobile

        val uiListeners = mutableListOf<BaseInputView?>(verifyCodeView)
        llArea?.setCanEditable(canEditable)
        if (canEditable) {
            llArea?.setCountryClickListener {
                val llMobileEditText = llArea?.editText
                // Remembers whether the mobile field had focus when the picker opened, so the
                // picker observer can restore focus after it closes.
                areaFocused = llArea != null && llMobileEditText != null && llMobileEditText.isFocused
                val action = if (isLandscape()) StringFog.decrypt("") else StringFog.decrypt("")
                RouteUtil.open(requireActivity(), action)
            }
            uiListeners.add(llArea)

            llArea?.setNextFocusEditText(verifyCodeView?.editText)
            llArea?.setImeActionNext()
            llArea?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
            // Only an editable mobile field is tied to the confirm button; a read-only one keeps
            // its prefilled value.
            btnConfirm?.addRelatedEditText(llArea?.editText)
        } else {
            llArea?.background = null
        }
        llArea?.areaCode = tmpAreaCode
        llArea?.mobile = tmpMobile
        llArea?.toggleExpand(false)

        passwordView?.setTextHint(getStringById(R.string.sdk_new_password_inputbox))
        passwordView?.setDefaultVisible(true)
        passwordView?.setImeActionDoneAndRelatedButton(btnConfirm)
        btnConfirm?.addRelatedEditText(passwordView?.editText)
        passwordView?.setEditTextFocusChangeListener(object : BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // The password rule hint is shown only while the password field has focus, and the
                // shared focus handling still runs afterwards.
                tvPwdHint?.visibility = if (hasFocus) View.VISIBLE else View.GONE
                commonEditTextFocusChangeListener.onFocusChange(view, hasFocus)
            }
        })

        btnConfirm?.setOnClickListener {
            closeInput()
            submitNewPassword()
        }

        verifyCodeView?.setSendText(getStringById(R.string.sdk_send_button))
        verifyCodeView?.editText?.setHint(getStringById(R.string.sdk_uc_mobileCode_inputbox))
        verifyCodeView?.setSendVerifyAction {
            closeInput()
            sendResetRequest()
        }
        verifyCodeView?.setNextFocusEditText(passwordView?.editText)
        verifyCodeView?.setImeActionNext()
        verifyCodeView?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        btnConfirm?.addRelatedEditText(verifyCodeView?.editText)
        // The confirm button starts disabled until its related edit texts are handled by
        // SendButton.
        btnConfirm?.isEnabled = false

        // Each value is forwarded to onResetState; values without a branch there are ignored.
        mobileViewModel.mobileSendVerifyCodeLiveData.observe(this) {
            onResetState(it)
        }
        mobileViewModel.resetPasswordLiveData.observe(this) {
            onResetResult(it)
        }
        mobileViewModel.pickerCountryLiveData.observe(this) {
            if (it != null) {
                selectedCountry = it
                llArea?.setCountry(selectedCountry)
            }
            // Waits for the picker transition animation before refocusing, so the keyboard opens
            // on this screen and not during the exit animation.
            if (areaFocused) {
                postDelayed(resources.getInteger(R.integer.uc_country_picker_transitAnimTime).toLong(), {
                    focusMobileIfEmpty()
                }, runnableTaskHelper)
            }
        }

        countryViewModel.selectedCountryLiveData.observe(this) {
            selectedCountry = it
            llArea?.setCountry(selectedCountry)
            // Every country selection tries to send a code at once; gotoSend skips it while the
            // mobile is empty.
            gotoSend(canEditable)
        }

        // Without a region code, the default country is shown, and the automatic send is delayed
        // by 1000 ms through runnableTaskHelper.
        if (tmpRegionCode.isNullOrEmpty()) {
            //如果regionCode不存在，使用默认的国家/地区
            selectedCountry = CountryManager.getInstance().defaultCountry
            llArea?.setCountry(selectedCountry)
            postDelayed(1000L, {
                gotoSend(canEditable)
            }, runnableTaskHelper)
        } else {
            loadCountryByRegion(tmpRegionCode)
        }
        llResetPwdArea?.let {
            llArea?.setAutoScrollConfig(it)
            verifyCodeView?.setAutoScrollConfig(it)
            passwordView?.setAutoScrollConfig(it, tvPwdHint)
        }
    }

    private fun focusMobileIfEmpty() {
        if (TextUtils.isEmpty(llArea?.mobile)) {
            llArea?.editText?.requestFocus()
            openInput(llArea?.editText)
        }
    }

    private fun submitNewPassword() {
        closeInput()
        val password = passwordView?.password
        val tmpMobile = llArea?.mobile
        val mobileChanged = isMobileChanged()
        val tmpAreaCode = llArea?.areaCode
        val verifyCode = verifyCodeView?.verifyCode

        // The mobile is checked before the password rule, so only the first failing field gets its
        // error state.
        if (!validateMobileInput()) {
            llArea?.setTextRuleError()
            return
        }

        if (!mobileViewModel.checkNewPasswordRule(requireActivity(), password)) {
            passwordView?.setTextRuleError()
            return
        }

        // The password is passed for both trailing parameters. The result arrives through
        // resetPasswordLiveData and onResetResult.
        mobileViewModel.resetPasswordWithMobile(
            requireActivity(),
            mobileChanged,
            tmpMobile,
            encryptedMobile,
            tmpAreaCode,
            verifyCode,
            selectedCountry,
            password,
            password
        )
        // Reporting happens right after the request is issued, not after it succeeds, and it is
        // skipped when validation returns early.
        reportMobile()
    }

    // the mobile counts as changed when no encrypted mobile is known or the input differs from the original
    private fun isMobileChanged() = encryptedMobile.isNullOrEmpty() || !TextUtils.equals(originalMobile, llArea?.mobile)

    private fun onResetResult(it: PassportResetPasswordResult) {
        // Only the first matching branch runs, so a result that is both started and successful
        // only starts the button.
        when {
            it.isStart() -> {
                btnConfirm?.start()
            }

            it.isCompleted() -> {
                btnConfirm?.stop()
            }

            it.isOperationSuccess() -> {
                ToastUtil.showToastShort(activity, R.string.sdk_password_reset_successfully_message)
                // Disabling back stops the user from leaving during the delay, while the
                // programmatic performClick below can still close the screen.
                ivBack?.isEnabled = false
                postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, {
                    // Posts a follow-up result carrying the same user name, encrypted mobile and
                    // country, then closes the screen through the back button's listener, which
                    // also resets the selected country.
                    mobileViewModel.resetPasswordLiveData.value = PassportResetPasswordResult(
                        false,
                        false,
                        true,
                        false,
                        it.userName,
                        it.encryptMobile,
                        it.country
                    )
                    ivBack?.performClick()
                }, runnableTaskHelper)
            }
        }
    }

    private fun onResetState(it: Int) {
        // Values 1 and 4 disable or re-enable the send control, and 2 and 5 call start on it.
        // Value 7 re-enables it and opens the reset dialog with the unbound-mobile hint; any other
        // value does nothing.
        when (it) {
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

            7 -> {
                verifyCodeView?.setEnable(true)
                ResetPwdServiceManager.showResetPwdDialog(
                    this,
                    Bundle(),
                    userName,
                    false,
                    R.string.sdk_uc_unverifyemail_unboundmobile_hint
                )
            }
        }
    }

    private fun reportMobile() {
        // A changed mobile is reported in encrypted form when encryption succeeds; otherwise the
        // stored encrypted mobile is reported.
        val value = if (isMobileChanged()) {
            var mobile = llArea?.mobile
            try {
                mobile = mobile.encrypt()
            } catch (e: Throwable) {
                // keep the plain mobile if encryption fails
            }
            mobile
        } else {
            encryptedMobile
        }
        reportViewModel.trackRestPwd(userName, StringFog.decrypt(""), value)
    }

    private fun sendResetRequest() {
        val churchSubStr = IxriZaCore.getGamePlayerName()
        val regCode = selectedCountry?.regionCode
        val mobileChanged = isMobileChanged()
        // For example, with encryptedMobile set and the field still equal to originalMobile,
        // mobile is the encrypted value; after the user edits the number, it is the typed text.
        val mobile = currentMobile
        // The values above are read before validation, so a failed check returns without any
        // request and the mobile field shows its error state.
        if (!validateMobileInput()) {
            llArea?.setTextRuleError()
            return
        }
        mobileViewModel.sendVerifyCodeConditionally(
            requireActivity(),
            mobileChanged,
            mobile,
            llArea?.areaCode,
            regCode,
            churchSubStr,
            selectedCountry?.regex
        )
    }

    private val currentMobile: String?
        get() = if (isMobileChanged()) {
            llArea?.mobile
        } else {
            encryptedMobile
        }

    private fun loadCountryByRegion(regionCode: String?) {
        countryViewModel.selectCountryByRegionCode(regionCode)
    }

    private fun gotoSend(canEditable: Boolean) {
        // Returns without sending while the mobile field is empty; otherwise sends exactly as the
        // manual send action does.
        if (TextUtils.isEmpty(llArea?.mobile)) {
            return
        }
        sendResetRequest()
    }

    private fun validateMobileInput(): Boolean {
        val mobileChanged = isMobileChanged()
        val mobile = currentMobile
        val areaCode = llArea?.areaCode
        // An unchanged mobile is accepted without checking, because currentMobile would then be
        // the encrypted value rather than digits. A changed one must pass isMobileValid with the
        // area code and the selected country's region code and regex.
        if (mobileChanged) {
            if (!mobileViewModel.isMobileValid(
                    requireActivity(),
                    areaCode,
                    mobile,
                    selectedCountry?.regionCode,
                    selectedCountry?.regex
                )
            ) {
                return false
            }
        }
        return true
    }
}
