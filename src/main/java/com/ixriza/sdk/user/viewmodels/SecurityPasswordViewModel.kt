/*
 * Runs the security-password operations for a screen: verify, set, modify, reset, close by
 * password, close by an emailed code, and sending a verification code. Each operation first checks
 * its input with CheckUtil and then calls the manager taken from UserInstanceManager. Each
 * operation has its own lazily created NoStickyLiveData, exposed through a read-only getter. Its
 * callback writes a new result object on start, completion and success, each naming a single flag.
 * If a local check fails, or the manager is null, nothing is sent and no result is posted. The
 * is...Valid helpers run the same checks on their own and return a boolean.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityClosePasswordResult
import com.ixriza.sdk.user.base.model.SecurityModifyPasswordResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

class SecurityPasswordViewModel : BaseUCViewModel() {

    /**
     * Every operation below calls the manager through the safe-call operator, so when this is null
     * each operation does nothing and posts nothing.
     */
    private val securityManager by lazy {
        UserInstanceManager.getInstance().securityPwdManager
    }
    /**
     * Each backing field is a Lazy, so a LiveData is created only when its public getter is first
     * read, either by an observer or by a callback writing to it.
     */
    private val securityVerifyPwdLiveData: Lazy<NoStickyLiveData<SecurityVerifyPasswordResult>> =
        lazy {
            NoStickyLiveData<SecurityVerifyPasswordResult>()
        }
    private val securitySetPwdLiveData: Lazy<NoStickyLiveData<SecuritySetPasswordResult>> =
        lazy {
            NoStickyLiveData<SecuritySetPasswordResult>()
        }
    private  val securityModifyPwdLiveData: Lazy<NoStickyLiveData<SecurityModifyPasswordResult>> =
        lazy {
            NoStickyLiveData<SecurityModifyPasswordResult>()
        }
    private val securityClosePwdLiveData: Lazy<NoStickyLiveData<SecurityClosePasswordResult>> =
        lazy {
            NoStickyLiveData<SecurityClosePasswordResult>()
        }

    private val securityClosePwdByPassportLiveData: Lazy<NoStickyLiveData<SecurityClosePasswordByEmailResult>> =
        lazy {
            NoStickyLiveData<SecurityClosePasswordByEmailResult>()
        }
    private val securityPwdSwitchChangeLiveData: Lazy<NoStickyLiveData<SecurityPwdSwitchChangedResult>> =
        lazy {
            NoStickyLiveData<SecurityPwdSwitchChangedResult>()
        }
    /**
     * Carries bare integer codes posted by requestSafePassVc rather than a result object.
     */
    private val verifyCodeSendLiveData: Lazy<NoStickyLiveData<Int>> =
        lazy {
            NoStickyLiveData<Int>()
        }

    private val securityPwdResetLiveData: Lazy<NoStickyLiveData<SecurityResetPasswordResult>> =
        lazy {
            NoStickyLiveData<SecurityResetPasswordResult>()
        }

    val verifyPwdLiveData: NoStickyLiveData<SecurityVerifyPasswordResult>
        get() = securityVerifyPwdLiveData.value
    val setPwdLiveData: NoStickyLiveData<SecuritySetPasswordResult>
        get() = securitySetPwdLiveData.value
    val modifyPwdLiveData: NoStickyLiveData<SecurityModifyPasswordResult>
        get() = securityModifyPwdLiveData.value
    val closePwdLiveData: NoStickyLiveData<SecurityClosePasswordResult>
        get() = securityClosePwdLiveData.value
    /**
     * Exposed under the email name while the backing field is named for passport; both names refer
     * to the same instance.
     */
    val closePwdByEmailLiveData: NoStickyLiveData<SecurityClosePasswordByEmailResult>
        get() = securityClosePwdByPassportLiveData.value
    val pwdSwitchChangedLiveData: NoStickyLiveData<SecurityPwdSwitchChangedResult>
        get() = securityPwdSwitchChangeLiveData.value
    val verifyCodeSendLiveDataValue: NoStickyLiveData<Int>
        get() = verifyCodeSendLiveData.value

    val resetPwdLiveData: NoStickyLiveData<SecurityResetPasswordResult>
        get() = securityPwdResetLiveData.value

    /**
     * True only when CheckUtil returns VALID for the close check; any other return gives false.
     */
    fun isCloseVerifyPasswordValid(activity: Activity?, securityPassword: String?): Boolean {

        if (CheckUtil.checkCloseVerifySecurityPassword(activity, securityPassword) == CheckUtil.VALID) {
            return true
        }
        return false
    }

    /**
     * Unlike the other helpers, this passes CheckUtil's Boolean through directly instead of
     * comparing a result with VALID.
     */
    fun isSecurityPasswordLengthValid(activity: Activity?, securityPassword: String?): Boolean{
        return CheckUtil.checkSecurityPasswordLength(activity, securityPassword)
    }

    fun isResetPasswordValid(activity: Activity?, securityPassword: String?): Boolean {
        if (CheckUtil.checkResetSecurityPassword(activity, securityPassword) == CheckUtil.VALID) {
            return true
        }
        return false
    }

    /**
     * This is the same verify-code check that closeSecurityPwdByEmail and resetSecurityPassword
     * run before sending anything.
     */
    fun isSecurityPwdVerifyCodeValid(activity: Activity?, code: String?): Boolean {
        if (CheckUtil.checkSecurityPwdVerifyCode(activity, code) == CheckUtil.VALID) {
            return true
        }
        return false
    }

    fun isVerifyPasswordValid(activity: Activity?, securityPassword: String?): Boolean {

        if (CheckUtil.checkVerifySecurityPassword(activity, securityPassword) == CheckUtil.VALID) {
            return true
        }
        return false
    }

    //验证通过后调用安全密码相关功能---------------------------------------
    fun closeSecurityPwdByEmail(activity: Activity?, passport: String, verifyCode: String?) {
        // Only the verify code is checked locally; passport goes to the manager unchecked.
        if (CheckUtil.checkSecurityPwdVerifyCode(activity, verifyCode) != CheckUtil.VALID) {
            return
        }
        // Each override calls super first and then replaces the LiveData value with a new result
        // naming a single flag. For example, onStart writes a result constructed with only loading
        // = true.
        securityManager?.closeBySafePassVc(activity, passport, verifyCode, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                closePwdByEmailLiveData.value =
                    (SecurityClosePasswordByEmailResult(loading = true))
            }

            override fun onComplete() {
                super.onComplete()
                closePwdByEmailLiveData.value =
                    (SecurityClosePasswordByEmailResult(complete = true))
            }

            override fun onSuccess() {
                super.onSuccess()
                closePwdByEmailLiveData.value =
                    (SecurityClosePasswordByEmailResult(success = true))
            }
        })
    }

    fun closeSecurityPwd(activity: Activity?, securityPassword: String?) {
        // Uses the same close check as isCloseVerifyPasswordValid, so input that passes that
        // helper also passes here.
        if (CheckUtil.checkCloseVerifySecurityPassword(activity, securityPassword) != CheckUtil.VALID) {
            return
        }
        securityManager?.closeSecurityPwd(activity, securityPassword, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                closePwdLiveData.value =
                    (SecurityClosePasswordResult(loading = true))
            }

            override fun onComplete() {
                super.onComplete()
                closePwdLiveData.value =
                    (SecurityClosePasswordResult(complete = true))
            }

            override fun onSuccess() {
                super.onSuccess()
                closePwdLiveData.value =
                    (SecurityClosePasswordResult(success = true))
            }
        })
    }

    /**
     * Sends a verification code with no local check and no loading or completion updates. Only
     * success and one matching server error code reach verifyCodeSendLiveDataValue.
     */
    fun requestSafePassVc(activity: Activity?, cipherUserId: String, bizTag: String, firstName: String? = null, lastName: String? = null, birth: String? = null) {
        securityManager?.getSafePassVc(activity, cipherUserId, bizTag, firstName, lastName, birth, object : UserApiActionCallback() {
            override fun onSuccess() {
                super.onSuccess()
                // On success the integer 2 is written, and observers of
                // verifyCodeSendLiveDataValue receive that number.
                verifyCodeSendLiveDataValue.value =
                    (2)
            }

            override fun onServerError(errorZoneCode: String?, message: String?): Boolean {
                // When errorZoneCode equals the value returned by StringFog.decrypt, this writes 5
                // and returns true, skipping the superclass handler. Any other code falls through
                // to super.
                if (TextUtils.equals(StringFog.decrypt(""), errorZoneCode)) {
                    verifyCodeSendLiveDataValue.value =
                        (5)
                    return true;
                }
                return super.onServerError(errorZoneCode, message)
            }
        })
    }

    fun modifySecurityPassword(activity: Activity?, oldSecurityPassword: String?, newSecurityPassword: String?, securityPasswordConfirm: String?) {
        // All three inputs go to CheckUtil, but only the old and new passwords reach the manager;
        // the confirmation is used only for the local check.
        if (CheckUtil.checkModifySecurityPassword(activity, oldSecurityPassword, newSecurityPassword, securityPasswordConfirm)
                != CheckUtil.VALID) {
            return
        }
        securityManager?.modifySecurityPwd(activity, oldSecurityPassword, newSecurityPassword, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                modifyPwdLiveData.value =
                    (SecurityModifyPasswordResult(loading = true))
            }

            override fun onComplete() {
                super.onComplete()
                modifyPwdLiveData.value =
                    (SecurityModifyPasswordResult(complete = true))
            }

            override fun onSuccess() {
                super.onSuccess()
                modifyPwdLiveData.value =
                    (SecurityModifyPasswordResult(success = true))
            }
        })
    }

    fun resetSecurityPassword(activity: Activity?, passport: String, securityPassword: String?, verifyCode: String?) {
        val resetSecurityPwdValid = CheckUtil.checkResetSecurityPassword(activity, securityPassword) == CheckUtil.VALID
        // The verify code is only checked once the password itself is valid
        val verifyCodeValid = resetSecurityPwdValid && CheckUtil.checkSecurityPwdVerifyCode(activity, verifyCode) == CheckUtil.VALID
        // Returns when either check fails. Because verifyCodeValid already includes
        // resetSecurityPwdValid, the condition comes down to !verifyCodeValid.
        if (!(resetSecurityPwdValid && verifyCodeValid)) return
        securityManager?.resetSecurityPwd(activity, passport, securityPassword, verifyCode, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                resetPwdLiveData.value =
                    (SecurityResetPasswordResult(loading = true))
            }

            override fun onComplete() {
                super.onComplete()
                resetPwdLiveData.value =
                    (SecurityResetPasswordResult(complete = true))
            }

            override fun onSuccess() {
                super.onSuccess()
                // Reset success is reported with resetSuccess, while the other operations use
                // success.
                resetPwdLiveData.value =
                    (SecurityResetPasswordResult(resetSuccess = true))
            }
        })
    }

    fun setSecurityPassword(activity: Activity?, securityPassword: String?, securityPasswordConfirm: String?) {
        // The password and its confirmation are checked together locally, and then only
        // securityPassword is sent.
        if (CheckUtil.checkSetSecurityPasswordNew(activity, securityPassword, securityPasswordConfirm)
                != CheckUtil.VALID) {
            return
        }
        securityManager?.setSecurityPwd(activity, securityPassword, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                setPwdLiveData.value =
                    (SecuritySetPasswordResult(loading = true))
            }

            override fun onComplete() {
                super.onComplete()
                setPwdLiveData.value =
                    (SecuritySetPasswordResult(complete = true))
            }

            override fun onSuccess() {
                super.onSuccess()
                setPwdLiveData.value =
                    (SecuritySetPasswordResult(success = true))
            }
        })
    }

    /**
     * traceSource is copied into every result this call posts, so observers can tell which caller
     * started the verification.
     */
    fun verifySecurityPassword(activity: Activity?, securityPassword: String?, traceSource: String?) {
        if (CheckUtil.checkVerifySecurityPassword(activity, securityPassword) != CheckUtil.VALID) {
            return
        }
        securityManager?.verifySecurityPwd(activity, securityPassword, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                verifyPwdLiveData.value =
                    (SecurityVerifyPasswordResult(loading = true, traceSource = traceSource))
            }

            override fun onComplete() {
                super.onComplete()
                verifyPwdLiveData.value =
                    (SecurityVerifyPasswordResult(complete = true, traceSource = traceSource))
            }

            override fun onSuccess() {
                super.onSuccess()
                // Success writes two values in order: first success = true, then verifySuccess =
                // true, both carrying the same traceSource.
                verifyPwdLiveData.value =
                    (SecurityVerifyPasswordResult(success = true, traceSource = traceSource))
                verifyPwdLiveData.value =
                    (SecurityVerifyPasswordResult(verifySuccess = true, traceSource = traceSource))
            }

            override fun onServerError(errorZoneCode: String?, message: String?): Boolean {
                // A server code equal to BUSINESS_SAFE_PASSWORD_DISABLED writes disabled = true
                // and returns true. Any other code returns false without calling the superclass
                // handler.
                if (TextUtils.equals(errorZoneCode, SecurityPwdManager.BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    verifyPwdLiveData.value =
                        (SecurityVerifyPasswordResult(disabled = true, traceSource = traceSource))
                    return true
                }
                return false
            }
        })
    }
}
