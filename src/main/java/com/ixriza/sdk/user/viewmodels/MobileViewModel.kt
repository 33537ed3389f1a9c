/*
 * View model for the mobile screens. The screens call its methods, and it reports back through
 * live data that they observe. Each request first checks its input, and an invalid input shows a
 * toast and sends nothing. The MobileApiManager calls report their steps through callback objects.
 * Those callbacks turn each step into an integer or result on the matching live data. Login,
 * register and bind also set the autofill toggle, on when login or register succeeds and off when
 * a bind succeeds. The country picker and the mobile screens share one live data.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.MobileApiManager
import com.ixriza.sdk.user.base.MobileApiManager.Mobile
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * The mobile-number screens' view model: the mobile passport's check, login, register, bind,
 * verify codes and password reset, and the country picked in the country picker.
 */
open class MobileViewModel : BaseUCViewModel() {

    /**
     * Results of the account check and the identify-id check, set from the manager's answers.
     */
    val accountCheckLiveData: NoStickyLiveData<PassportAccountCheckResult> by lazy { NoStickyLiveData<PassportAccountCheckResult>() }
    val identifyIdBindCheckLiveData: NoStickyLiveData<IdentifyIdBindCheckResult> by lazy { NoStickyLiveData<IdentifyIdBindCheckResult>() }

    /** A call's steps: 1 started, 2 succeeded, 3 ended. */
    val mobileOperationResultLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }

    /** A verify code's sending: 1 started, 2 sent, 3 ended, 4 failed, 5 sent too often. */
    val mobileSendVerifyCodeLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }
    /**
     * Set to true when a bind succeeds. Bind's start and end go to mobileOperationResultLiveData
     * instead.
     */
    val mobileBindLiveData: NoStickyLiveData<Boolean> by lazy { NoStickyLiveData<Boolean>() }

    /** The country picked in the picker; the mobile screens take it from here. */
    val pickerCountryLiveData: NoStickyLiveData<CountryMobileAreaCodeInfo> by lazy { NoStickyLiveData<CountryMobileAreaCodeInfo>() }

    /** What the picker sets: the same live data as [pickerCountryLiveData]. */
    val selectedInfoData: NoStickyLiveData<CountryMobileAreaCodeInfo>
        get() = pickerCountryLiveData

    /**
     * One manager, created on first use and shared by every call.
     */
    private val mobileManager: MobileApiManager by lazy { MobileApiManager() }

    /** The number fits the country's pattern (any 5 to 15 digits when it has none). */
    fun isMobileValid(activity: Activity?, areaCode: String?, mobile: String?, regionCode: String?, regex: String?): Boolean {
        // All conditions must hold: an area code, a non-empty number that CheckUtil.isNumber
        // accepts, and the length or pattern rule. Example: with no regex, "12345" passes and
        // "1234" fails. A regex that does not compile is caught and counts as a mismatch.
        val valid = !TextUtils.isEmpty(areaCode) && !mobile.isNullOrEmpty() && CheckUtil.isNumber(mobile) &&
            (if (regex.isNullOrEmpty()) mobile.length in 5..15 else runCatching { Regex(regex).matches(mobile) }.getOrDefault(false))
        // A toast is shown only when an activity is given, so a null activity checks quietly.
        if (!valid && activity != null) {
            ToastUtil.showToastShort(activity, R.string.sdk_mobile_format_invalid_message)
        }
        return valid
    }

    /**
     * Another name for isMobileValid, with the same result and the same toast.
     */
    fun checkMobileRule(activity: Activity?, areaCode: String?, mobile: String?, regionCode: String?, regex: String?): Boolean =
        isMobileValid(activity, areaCode, mobile, regionCode, regex)

    /** A number as typed, before its country is known: digits only. */
    fun isMobileNumberValid(activity: Activity?, mobile: String?): Boolean {
        val valid = CheckUtil.isNumber(mobile)
        if (!valid && activity != null) {
            ToastUtil.showToastShort(activity, R.string.sdk_mobile_format_invalid_message)
        }
        return valid
    }

    /**
     * Shared by the account check and the identify-id check. This object sets 1, 2 and 3 and sets
     * nothing on failure.
     */
    private val operationSteps = object : UserApiActionCallback() {
        override fun onStart() {
            mobileOperationResultLiveData.value = 1
        }

        override fun onSuccess() {
            mobileOperationResultLiveData.value = 2
        }

        override fun onComplete() {
            mobileOperationResultLiveData.value = 3
        }
    }

    /**
     * An invalid number stops here after the toast, so accountCheckLiveData gets no value.
     */
    fun checkPassportAccount(activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, regex: String?) {
        if (isMobileValid(activity, areaCode, mobile, regionCode, regex)) {
            mobileManager.passportAccountCheck(activity, Mobile(areaCode, mobile, regionCode), operationSteps) {
                accountCheckLiveData.value = it
            }
        }
    }

    fun checkIdentifyIdForMobile(activity: Activity, areaCode: String?, mobile: String?, regionCode: String?,
                                 regex: String?, pageId: String?) {
        if (isMobileValid(activity, areaCode, mobile, regionCode, regex)) {
            mobileManager.checkIdentifyId(activity, Mobile(areaCode, mobile, regionCode), operationSteps) {
                identifyIdBindCheckLiveData.value = it
            }
        }
    }

    /**
     * A new callback is built for each send. When quiet, only success is told, as 2.
     */
    private fun verifyCodeSteps(quiet: Boolean) = object : UserApiActionCallback() {
        override fun onStart() {
            if (!quiet) mobileSendVerifyCodeLiveData.value = 1
        }

        override fun onSuccess() {
            mobileSendVerifyCodeLiveData.value = 2
        }

        override fun onFailed() {
            if (!quiet) mobileSendVerifyCodeLiveData.value = 4
        }

        override fun onComplete() {
            if (!quiet) mobileSendVerifyCodeLiveData.value = 3
        }
    }

    fun sendVerifyCodeToMobile(activity: Activity, mobile: String?, areaCode: String?, regionCode: String?,
                               playerName: String?, regex: String?) {
        if (isMobileValid(activity, areaCode, mobile, regionCode, regex)) {
            // Sends with no scene. The WithExtra variant passes the caller's scene instead.
            mobileManager.sendVerifyCode(activity, Mobile(areaCode, mobile, regionCode), playerName, null, verifyCodeSteps(false))
        }
    }

    /** Sends the code without the sending steps (only "sent" is told). */
    fun sendVerifyCodeToMobileQuiet(activity: Activity, mobile: String?, areaCode: String?, regionCode: String?,
                                    playerName: String?, regex: String?) {
        if (isMobileValid(activity, areaCode, mobile, regionCode, regex)) {
            mobileManager.sendVerifyCode(activity, Mobile(areaCode, mobile, regionCode), playerName, null, verifyCodeSteps(true))
        }
    }

    fun sendVerifyCodeToMobileWithExtra(activity: Activity, mobile: String?, areaCode: String?, regionCode: String?,
                                        playerName: String?, regex: String?, scene: String?) {
        if (isMobileValid(activity, areaCode, mobile, regionCode, regex)) {
            mobileManager.sendVerifyCode(activity, Mobile(areaCode, mobile, regionCode), playerName, scene, verifyCodeSteps(false))
        }
    }

    /** To the typed number when it changed, else to the account's number, known by its encrypted form. */
    fun sendVerifyCodeConditionally(activity: Activity, mobileChanged: Boolean, mobile: String?, areaCode: String?,
                                    regionCode: String?, encryptMobile: String?, regex: String?) {
        // A changed number goes through the validating path. An unchanged one skips validation and
        // sends the account's encrypted number with a null plain number.
        if (mobileChanged) {
            sendVerifyCodeToMobile(activity, mobile, areaCode, regionCode, null, regex)
        } else {
            mobileManager.sendVerifyCode(activity, Mobile(areaCode, null, regionCode, encryptMobile), null, null,
                verifyCodeSteps(false))
        }
    }

    /**
     * Login's steps: 1 at start, 2 on success (and autofill on), 4 on a server error or failure, 3
     * at the end.
     */
    private val loginSteps = object : UserApiActionCallback() {
        override fun onStart() {
            loginResultLiveData.value = 1
        }

        override fun onSuccess() {
            loginResultLiveData.value = 2
            saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(true)
        }

        override fun onServerError(errorCode: String?, errorMsg: String?): Boolean {
            loginResultLiveData.value = 4
            return false
        }

        override fun onFailed() {
            loginResultLiveData.value = 4
        }

        override fun onComplete() {
            loginResultLiveData.value = 3
        }
    }

    /**
     * Logs in with the password: the typed number (typed), or the picked account's number
     * (known by its encrypted form).
     */
    fun loginWithMobile(activity: Activity, typed: Boolean, areaCode: String?, encryptMobileOrMobile: String?,
                         mobile: String?, password: String?, pageName: String?) {
        // A password that fails the login check stops the call before any request.
        if (!CheckUtil.checkPasswordForLogin(activity, password)) return
        // A typed number goes as plain text without a region code. Otherwise only the encrypted
        // form is sent.
        val passport = if (typed) Mobile(areaCode, mobile, null) else Mobile(areaCode, null, null, encryptMobileOrMobile)
        mobileManager.login(activity, passport, password, loginSteps)
    }

    /** Logs the picked account in with its kept session. */
    fun verifySession(activity: Activity?, encryptMobile: String?, mobile: String?, userId: String?, sessionId: String?,
                      keepSession: Boolean, needVerify: Boolean, continueLogin: Boolean, pageName: String?) {
        // Only the encrypted number, user id and session id go to the manager, reported through
        // the login steps.
        mobileManager.verifySession(activity, Mobile(null, null, null, encryptMobile), userId, sessionId, loginSteps)
    }

    fun registerWithMobile(activity: Activity, areaCode: String?, mobile: String?, regionCode: String?,
                           password: String?, verifyCode: String?, pageName: String?) {
        // The code is checked before the password. Because && short-circuits, a bad code stops the
        // call before the password is checked.
        if (CheckUtil.checkVerifyCode(activity, verifyCode) && CheckUtil.checkPasswordNew(activity, password)) {
            mobileManager.register(activity, Mobile(areaCode, mobile, regionCode), password, verifyCode, loginSteps)
        }
    }

    /** Binds the number; the password is sent only when the account gets its first one (needPassword). */
    fun bindMobile(activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, password: String?,
                   verifyCode: String?, needPassword: Boolean, pageName: String?) {
        // The password is checked only when needPassword is set. Otherwise it is sent as null
        // whatever was typed.
        if (!CheckUtil.checkVerifyCode(activity, verifyCode)) return
        if (needPassword && !CheckUtil.checkPasswordNew(activity, password)) return
        mobileManager.bind(activity, Mobile(areaCode, mobile, regionCode), if (needPassword) password else null,
            verifyCode, object : UserApiActionCallback() {
                override fun onStart() {
                    mobileOperationResultLiveData.value = 1
                }

                override fun onSuccess() {
                    mobileBindLiveData.value = true
                    saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
                }

                override fun onComplete() {
                    mobileOperationResultLiveData.value = 3
                }
            })
    }

    /** Sets a new password with the code texted to the typed number (or the account's, when unchanged). */
    fun resetPasswordWithMobile(activity: Activity, mobileChanged: Boolean, mobile: String?, encryptMobile: String?,
                                areaCode: String?, verifyCode: String?, country: CountryMobileAreaCodeInfo?,
                                password: String?, passwordConfirm: String?) {
        // The checks run in order (code, password, then match), and the first failure ends the
        // call.
        if (!CheckUtil.checkVerifyCode(activity, verifyCode) || !CheckUtil.checkPasswordNew(activity, password) ||
            !CheckUtil.checkPasswordEquals(activity, password, passwordConfirm)) return
        // Mirrors sendVerifyCodeConditionally: a changed number goes as typed, an unchanged one by
        // its encrypted form. Either way the region comes from the country.
        val passport = if (mobileChanged) Mobile(areaCode, mobile, country?.regionCode)
        else Mobile(areaCode, null, country?.regionCode, encryptMobile)
        mobileManager.resetPassword(activity, passport, password, verifyCode, object : UserApiActionCallback() {
            override fun onStart() {
                resetPasswordLiveData.value = PassportResetPasswordResult(isStart = true)
            }

            override fun onComplete() {
                resetPasswordLiveData.value = PassportResetPasswordResult(isCompleted = true)
            }

            // The result carries the typed mobile as userName and the passport's encrypted form,
            // so the next screen can prefill the account.
            override fun onSuccess() {
                resetPasswordLiveData.value = PassportResetPasswordResult(
                    isOperationSuccess = true, userName = mobile, encryptMobile = passport.encryptMobile, country = country
                )
            }
        })
    }
}
