/*
 * Lets a signed-in user turn off the security password after entering an SMS code sent to the
 * mobile number on their account. setup() reads the account, shows its area code and number
 * read-only, wires the buttons and observes the security and country view models. Each
 * selected-country value sets the area icon and requests a code, and send statuses 2 and 5 start
 * the countdown. Submitting validates the code, then calls closeSecurityPwdByEmail. Its results
 * drive the button's progress, a toast and a delayed switch-changed success, and that success
 * finishes the screen.
 */
package com.ixriza.sdk.user.ui

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class CloseSecurityPwdByMobileFragment : BaseUCFragment() {

    /**
     * Only its icon is used, shown in the area field.
     */
    private var selectedArea: CountryMobileAreaCodeInfo? = null
    private var mobile: String? = ""
    private var encryptedMobile: String? = ""
    private val tvContentTitle: TextView? by lazyFindView(R.id.tvContentTitle)
    private val ivBack: ImageView? by lazyFindView(R.id.ivBack)
    private val btnNext: SendButton? by lazyFindView(R.id.btnNext)
    private val llArea: AreaMobileInputView? by lazyFindView(R.id.llArea)
    private val llVerifyCode: EmailVerifyCodeView? by lazyFindView(R.id.llVerifyCode)
    private val llRoot: View? by lazyFindView(R.id.llRoot)
    /**
     * Computed once on first use, which is in setup(); if accountInfo is null, the account stored
     * by AccountManager is used.
     */
    private val userInfo: AccountInfo? by lazy { accountInfo ?: AccountManager.getInstance().accountFromSp }

    // Looks the view up on first access, through the fragment or through its view when that already exists.
    private fun <T : View> lazyFindView(id: Int): FindViewLazy<T> {
        // These fields are initialised at construction, when view is still null, so each takes the
        // FindViewLazy(this, id) branch.
        val root = view
        return if (root == null) FindViewLazy(this, id) else FindViewLazy(root, id)
    }

    private fun loadCountryByRegion(countryCode: String) {
        getCountryViewModel().selectCountryByRegionCode(countryCode)
    }

    override fun layoutId(): Int = R.layout.uc_close_security_pwd_by_mobile_fragment

    /**
     * An invalid code marks the input with a rule error and stops here, so no request is sent.
     */
    private fun submitVerifyCode() {
        closeInput()
        val code = llVerifyCode?.verifyCode
        if (!getSecurityViewModel().isSecurityPwdVerifyCodeValid(requireActivity(), code)) {
            llVerifyCode?.setTextRuleError()
            return
        }
        getSecurityViewModel().closeSecurityPwdByEmail(
            requireActivity(),
            StringFog.decrypt(""),
            code
        )
    }

    override fun setup() {
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_close_security_pwd_title)
        getCountryViewModel().initCountryData()
        ivBack?.setOnClickListener {
            getCountryViewModel().resetSelectedCountry()
            finish()
        }

        lastVisibleViewOpenedKeyboard = btnNext
        if (isRtl) {
            tvContentTitle?.gravity = Gravity.RIGHT
        }
        val areaCode = userInfo?.areaCode.orEmpty()
        // Null account values become empty strings, so the read-only fields always get a value.
        mobile = userInfo?.mobile.orEmpty()
        encryptedMobile = userInfo?.encryptMobile.orEmpty()
        llArea?.setCanEditable(false)
        llArea?.background = null

        llArea?.setAreaCode(areaCode)
        llArea?.setMobile(mobile)

        btnNext?.setOnClickListener {
            closeInput()
            submitVerifyCode()
        }
        llVerifyCode?.setSendText(getStringById(R.string.sdk_send_button))
        llVerifyCode?.editText?.hint =
            getStringById(R.string.sdk_uc_mobileCode_inputbox)
        llVerifyCode?.setSendVerifyAction {
            closeInput()
            requestVerifyCode()
        }
        llVerifyCode?.setImeActionDoneAndRelatedButton(btnNext)
        llVerifyCode?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        lastEditText = llVerifyCode?.editText
        // The button starts disabled and is registered with both input fields.
        btnNext?.setEnabled(false)
        btnNext?.addRelatedEditText(llArea?.editText)
        btnNext?.addRelatedEditText(llVerifyCode?.editText)

        // Every observer is bound to this fragment's lifecycle, so updates stop when it is
        // destroyed.
        getSecurityViewModel().verifyCodeSendLiveDataValue.observe(this) {
            handleVerifyStatus(it)
        }
        getSecurityViewModel().closePwdByEmailLiveData.observe(this) {
            handleCloseResult(it)
        }
        getSecurityViewModel().pwdSwitchChangedLiveData.observe(this) {
            // Only a successful switch change closes the screen; other values leave it open.
            if (it.isSuccess) {
                finish()
            }
        }

        // Every emitted country, including one the LiveData already holds when observing starts,
        // requests a new code.
        getCountryViewModel().selectedCountryLiveData.observe(this) {
            selectedArea = it
            llArea?.setAreaIcon(selectedArea?.icon)
            requestVerifyCode()
        }

        // A null or empty region code skips the lookup, so no code is requested automatically and
        // the user must tap send.
        if (!userInfo?.regionCode.isNullOrEmpty()) {
            loadCountryByRegion(userInfo!!.regionCode)
        }
        llRoot?.let { llVerifyCode?.setAutoScrollConfig(it) }
    }

    private fun handleCloseResult(result: SecurityClosePasswordByEmailResult) {
        // The flags are checked in order, and only the first true one is acted on: a result with
        // both isCompleted and isSuccess set stops the button but shows no toast.
        if (result.isStart) {
            btnNext?.start()
        } else if (result.isCompleted) {
            btnNext?.stop()
        } else if (result.isSuccess) {
            ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message)
            // Back is disabled so the screen cannot be left during the delay before the success is
            // posted.
            ivBack?.isEnabled = false
            // After DELAY_MILLIS_RESULT_NOTIFY, sets a successful SecurityPwdSwitchChangedResult,
            // which the pwdSwitchChangedLiveData observer in setup() turns into finish().
            postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, {
                getSecurityViewModel()?.pwdSwitchChangedLiveData
                    ?.setValue(SecurityPwdSwitchChangedResult(true))
            }, runnableTaskHelper)
        }
    }

    // Status 2 announces that the code was sent; status 5 only restarts the countdown.
    private fun handleVerifyStatus(status: Int) {
        // Any other status is ignored.
        when (status) {
            2 -> {
                ToastUtil.showToastShort(
                    context,
                    R.string.sdk_uc_verify_code_has_been_sent_mobile
                )
                llVerifyCode?.start()
            }
            5 -> llVerifyCode?.start()
        }
    }

    /**
     * The request uses the account's encrypted mobile, area code and region code, not the text
     * shown in the area field.
     */
    private fun requestVerifyCode() {
        getSecurityViewModel().requestSafePassVc(
            requireActivity(),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            userInfo?.encryptMobile,
            userInfo?.areaCode,
            userInfo?.regionCode
        )
    }
}
