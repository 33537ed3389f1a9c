/*
 * Validates email input, then runs email account flows (identity check, login, session login,
 * registration, password reset and change, verify codes, email verification, binding) through one
 * EmailApiManager, turning each request's callback stages into values on LiveData fields that
 * screens observe. Most methods run a CheckUtil check first; when it fails, no request is sent and
 * no LiveData changes. Most flows share a numeric stage code: 1 on start, 2 on success, 3 on
 * complete, 4 on failure, with 5 and 6 kept for particular server error codes. Several flows write
 * to the same LiveData, so an observer cannot tell which call a code came from.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper
import com.ixriza.sdk.user.base.CheckIdentifyIdCallback
import com.ixriza.sdk.user.base.EmailApiManager
import com.ixriza.sdk.user.base.PassportAccountCheckCallback
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.EmailModifyPasswordResult
import com.ixriza.sdk.user.base.model.EmailSendVerifyResult
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * Every request method is open, so subclasses can replace a single flow.
 */
open class EmailViewModel : BaseUCViewModel() {

    // -------- LiveDatas --------
    val emailCheckLiveData: NoStickyLiveData<IdentifyIdBindCheckResult> by lazy { NoStickyLiveData<IdentifyIdBindCheckResult>() }
    /**
     * The Boolean LiveDatas here carry no stage codes; in this class emailBindLiveData is only
     * ever given true, and only when a bind succeeds.
     */
    val emailBindLiveData: NoStickyLiveData<Boolean> by lazy { NoStickyLiveData<Boolean>() }
    val emailBindVerifyLiveData: NoStickyLiveData<Boolean> by lazy { NoStickyLiveData<Boolean>() }
    val emailVerifyLiveData: NoStickyLiveData<EmailSendVerifyResult> by lazy { NoStickyLiveData<EmailSendVerifyResult>() }
    val syncAccountInfoLiveData: NoStickyLiveData<Boolean> by lazy { NoStickyLiveData<Boolean>() }
    /**
     * Takes the verify-code stage codes (1, 2, 3, 4, 5, 6) from sendVerifyCodeToEmail, and only 2
     * or 5 from the two background variants.
     */
    val emailSendVerifyCodeLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }
    /**
     * Shared by checkIdentifyId, checkPassport, registerFromEmail and bindEmail for start (1) and
     * complete (3). Only registerFromEmail also emits success (2) here.
     */
    val emailOperationResultLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }
    val emailModifyPasswordLiveData: NoStickyLiveData<EmailModifyPasswordResult> by lazy { NoStickyLiveData<EmailModifyPasswordResult>() }
    /** True once the account's email is unbound: the password screens close. */
    val emailUnbindResult: NoStickyLiveData<Boolean> by lazy { NoStickyLiveData<Boolean>() }
    /**
     * Receives the raw PassportAccountCheckResult from checkPassport unchanged; its start and
     * complete stages go to emailOperationResultLiveData instead.
     */
    val accountCheckLiveData: NoStickyLiveData<PassportAccountCheckResult> by lazy { NoStickyLiveData<PassportAccountCheckResult>() }

    // --------- managers --------
    private val emailManager: EmailApiManager by lazy { EmailApiManager() }
    /**
     * Lazily created, like the other managers, so each view model makes at most one of each on
     * first use. Kotlin's default lazy is synchronized, so first access from two threads still
     * creates only one.
     */
    private val securityManager: SecurityPwdManager by lazy { SecurityPwdManager() }
    /**
     * Sends page-view results keyed by the caller's pageId, used only by checkIdentifyId.
     */
    private val reportManager: UserEventReportManager by lazy { UserEventReportManager() }

    /**
     * Only forwards to the manager, with no email validation, so a null or malformed email reaches
     * it as given.
     */
    open fun getAutoLoginSession(email: String?): String? {
        return emailManager.getAutoLoginSession(email)
    }

    /**
     * When isEmailValid rejects the email, the method returns with no request, no report and no
     * LiveData change.
     */
    open fun checkIdentifyId(activity: Activity, email: String?, pageId: String) {
        if (isEmailValid(activity, email)) {
            emailManager.checkIdentifyId(activity, email,
                    object : CheckIdentifyIdCallback() {
                        override fun onStart() {
                            emailOperationResultLiveData.setValue(1)
                        }

                        override fun onComplete() {
                            emailOperationResultLiveData.setValue(3)
                        }

                        override fun onSuccess(alreadyBound: Boolean,
                                               registerAllowed: Boolean, sameIdentifyAllowed: Boolean, modifyAllowed: Boolean) {
                            // The four flags go into the result in the same order the callback
                            // gives them, so reordering the constructor arguments would swap their
                            // meanings for observers.
                            emailCheckLiveData.setValue(
                                    IdentifyIdBindCheckResult(
                                            alreadyBound, registerAllowed,
                                            sameIdentifyAllowed, modifyAllowed))

                            reportManager
                                    .reportPVResult(
                                            StringFog.decrypt(""), pageId, StringFog.decrypt(""), null)
                        }

                        // On failure no result is posted to emailCheckLiveData; only the report,
                        // with the throwable, records it, while the start and complete codes still
                        // reach emailOperationResultLiveData.
                        override fun onFailed(e: Throwable?) {
                            reportManager
                                    .reportPVResult(
                                            StringFog.decrypt(""), pageId, e)
                        }
                    })
        }
    }

    // login with email

    open fun loginFromEmail(activity: Activity, email: String?, password: String?,
                            deviceInfoHash: String) {
        // Login checks the password with checkPasswordForLogin, whereas registration uses
        // checkPasswordNew.
        if (CheckUtil.checkEmail(activity, email) &&
                CheckUtil.checkPasswordForLogin(activity, password)) {
            emailManager.loginWithEmail(activity, email, password, deviceInfoHash,
                    object : UserApiActionCallback() {
                        override fun onStart() {
                            super.onStart()
                            loginResultLiveData.setValue(1)
                        }

                        override fun onComplete() {
                            loginResultLiveData.setValue(3)
                        }

                        override fun onSuccess() {
                            super.onSuccess()
                            loginResultLiveData.setValue(2)
                            // A successful email login sets the autofill toggle to true;
                            // registration and session login set it to false.
                            saveAutofillDialogToggleLiveData.setValue(SaveAutofillDialogToggle(true))
                        }

                        // A non-null server error code goes to notifyAccountDeleted along with the
                        // typed email before default handling runs. The result of super is
                        // returned, so the base callback still decides whether the error counts as
                        // handled.
                        override fun onServerError(errorCode: String?, errorMsg: String?): Boolean {
                            if (errorCode != null) {
                                notifyAccountDeleted(errorCode, email)
                            }
                            return super.onServerError(errorCode, errorMsg)
                        }
                    })
        }
    }

    open fun checkPassport(activity: Activity, email: String?, showProgress: Boolean = false) {
        if (CheckUtil.checkEmail(activity, email)) {
            // The progress dialog exists only when showProgress is true (default false); otherwise
            // the safe calls in onStart and onComplete do nothing.
            val progressDialogHelper = if (showProgress) SimpleProgressDialogHelper() else null
            emailManager.passportAccountCheck(activity, email, object : PassportAccountCheckCallback() {
                override fun onStart() {
                    progressDialogHelper?.show(activity)

                    emailOperationResultLiveData.setValue(1)
                }

                override fun onComplete() {
                    progressDialogHelper?.dismiss()

                    emailOperationResultLiveData.setValue(3)
                }

                override fun onSuccess(result: PassportAccountCheckResult) {
                    accountCheckLiveData.setValue(result)
                }
            })
        }
    }

    /**
     * Sends a request only when both the email and the new-password rules pass. userAvatar and
     * verifyCode are passed through unchecked.
     */
    open fun registerFromEmail(activity: Activity, email: String?, password: String?,
                               userAvatar: String?, deviceInfoHash: String, verifyCode: String?) {
        if (CheckUtil.checkEmail(activity, email)
                && CheckUtil.checkPasswordNew(activity, password)) {
            emailManager.registerWithEmail(activity, email, password, userAvatar, deviceInfoHash, verifyCode,
                    object : UserApiActionCallback() {
                        override fun onStart() {
                            super.onStart()
                            emailOperationResultLiveData.setValue(1)
                        }

                        override fun onComplete() {
                            emailOperationResultLiveData.setValue(3)
                        }

                        // Unlike checkIdentifyId and bindEmail, registration reports success on
                        // the shared channel with code 2.
                        override fun onSuccess() {
                            emailOperationResultLiveData.setValue(2)
                            saveAutofillDialogToggleLiveData.setValue(SaveAutofillDialogToggle(false))
                        }
                    })
        }
    }


    /**
     * Forwards straight to the manager, which drops the stored session for this email.
     */
    open fun removeAutoLoginSession(email: String?) {
        emailManager.removeAutoLoginSession(email)
    }

    /**
     * Runs no CheckUtil validation and always sends the request.
     */
    open fun verifySessionLogin(activity: Activity?, email: String?,
                           accountName: String?, password: String?,
                           deviceInfoHash: String?, keepSession: Boolean, isSwitchAccount: Boolean, continueLogin: Boolean, sessionId: String) {
        emailManager.verifySessionId(activity, StringFog.decrypt(""), email,
                password, deviceInfoHash, keepSession, continueLogin, sessionId,
                object : UserApiActionCallback() {
                    override fun onStart() {
                        super.onStart()

                        loginResultLiveData.setValue(1)
                    }

                    override fun onComplete() {
                        super.onComplete()

                        loginResultLiveData.setValue(3)
                    }

                    override fun onSuccess() {
                        super.onSuccess()

                        loginResultLiveData.setValue(2)
                        saveAutofillDialogToggleLiveData.setValue(SaveAutofillDialogToggle(false))
                    }

                    // Emits failure code 4 before the account-deleted check. Note that this passes
                    // accountName, whereas loginFromEmail passes the email.
                    override fun onServerError(errorCode: String?, errorMsg: String?): Boolean {
                        loginResultLiveData.setValue(4)
                        if (errorCode != null) {
                            notifyAccountDeleted(errorCode, accountName)
                        }
                        return super.onServerError(errorCode, errorMsg)
                    }

                    // Both server errors and general failures end in code 4, so observers see one
                    // failure code for either path.
                    override fun onFailed() {
                        super.onFailed()

                        loginResultLiveData.setValue(4)
                    }
                })
    }

    /**
     * Public wrapper over CheckUtil.checkEmail; checkIdentifyId gates on it, while the other
     * methods call CheckUtil directly.
     */
    fun isEmailValid(activity: Activity?, email: String?): Boolean {
        return CheckUtil.checkEmail(activity, email)
    }

    open fun resetEmailPassword(activity: Activity?, email: String?, password: String?, verifyCode: String?) {
        if (CheckUtil.checkVerifyCodeNew(activity, verifyCode, verifyCode, password)) {
            emailManager.resetEmailPassword(activity, email, password, verifyCode,
                    object : UserApiActionCallback() {
                        override fun onStart() {
                            super.onStart()

                            // Start sets only the first flag, complete only the second, and
                            // success the fourth along with the email, so observers can tell the
                            // stages apart by flag position.
                            resetPasswordLiveData.setValue(
                                    PassportResetPasswordResult(true, false, false, false, null, null, null))
                        }

                        override fun onComplete() {
                            super.onComplete()

                            resetPasswordLiveData.setValue(
                                    PassportResetPasswordResult(false, true, false, false, null, null, null))
                        }

                        // The reset email appears in the result only on success; the start and
                        // complete results carry null there.
                        override fun onSuccess() {
                            super.onSuccess()

                            resetPasswordLiveData.setValue(
                                    PassportResetPasswordResult(false, false, false, true, email, null, null))
                        }
                    })
        }
    }

    /**
     * Only currentPwd and pwd are sent to the manager after CheckUtil.checkModifyPassword accepts
     * the inputs.
     */
    open fun modifyPassword(activity: Activity?, currentPwd: String?, pwd: String?, oobCode: String?) {
        if (CheckUtil.checkModifyPassword(activity, currentPwd, pwd, oobCode)) {
            emailManager.modifyPassword(activity, currentPwd, pwd,
                    object : UserApiActionCallback() {
                        override fun onStart() {
                            super.onStart()

                            // The three flags mean started, completed and succeeded, in that
                            // order; a failure sets none of them on its own.
                            emailModifyPasswordLiveData.setValue(
                                    EmailModifyPasswordResult(true, false, false))
                        }

                        override fun onComplete() {
                            super.onComplete()

                            emailModifyPasswordLiveData.setValue(
                                    EmailModifyPasswordResult(false, true, false))
                        }

                        override fun onSuccess() {
                            super.onSuccess()

                            emailModifyPasswordLiveData.setValue(
                                    EmailModifyPasswordResult(false, false, true))
                        }
                    })
        }
    }

    /**
     * Runs no email validation and reports no start, complete or failure. Only success (2) and one
     * server error code (5) are emitted; any other error is left to the base callback.
     */
    open fun sendVerifyCodeInBackground(activity: Activity, email: String?) {
        emailManager.sendVerifyCodeToEmailV5(activity, email, StringFog.decrypt(""),
                object : UserApiActionCallback() {
                    override fun onServerError(errorCode: String?, errorMsg: String?): Boolean {
                        if (TextUtils.equals(StringFog.decrypt(""), errorCode)) {
                            // postValue is used here while the validated sendVerifyCodeToEmail
                            // uses setValue.
                            emailSendVerifyCodeLiveData.postValue(5)
                            // Returning true without calling super marks this error as handled
                            // here, so the base callback's default error handling is skipped.
                            return true
                        }
                        return super.onServerError(errorCode, errorMsg)
                    }

                    override fun onSuccess() {
                        super.onSuccess()
                        emailSendVerifyCodeLiveData.postValue(2)
                    }
                })
    }

    /**
     * Has the same body as sendVerifyCodeInBackground, so both emit the same codes to the same
     * LiveData.
     */
    open fun resendVerifyCodeInBackground(activity: Activity, email: String?) {
        emailManager.sendVerifyCodeToEmailV5(activity, email, StringFog.decrypt(""),
                object : UserApiActionCallback() {
                    override fun onServerError(errorCode: String?, errorMsg: String?): Boolean {
                        if (TextUtils.equals(StringFog.decrypt(""), errorCode)) {
                            emailSendVerifyCodeLiveData.postValue(5)
                            return true
                        }
                        return super.onServerError(errorCode, errorMsg)
                    }

                    override fun onSuccess() {
                        super.onSuccess()
                        emailSendVerifyCodeLiveData.postValue(2)
                    }
                })
    }

    open fun sendVerifyCodeToEmail(activity: Activity, email: String?) {
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager.sendVerifyCodeToEmailV5(activity, email, StringFog.decrypt(""),
                    object : UserApiActionCallback() {
                        override fun onComplete() {
                            super.onComplete()
                            emailSendVerifyCodeLiveData.setValue(3)
                        }

                        override fun onFailed() {
                            super.onFailed()
                            emailSendVerifyCodeLiveData.setValue(4)
                        }

                        // Each matched server error code sets its own value (6 or 5) and returns
                        // true, skipping super. Any other code falls through to default handling
                        // with no LiveData update.
                        override fun onServerError(errorCode: String?, errorMsg: String?): Boolean {
                            if (TextUtils.equals(StringFog.decrypt(""), errorCode)) {
                                emailSendVerifyCodeLiveData.setValue(6)
                                return true
                            }
                            if (TextUtils.equals(StringFog.decrypt(""), errorCode)) {
                                emailSendVerifyCodeLiveData.setValue(5)
                                return true
                            }
                            return super.onServerError(errorCode, errorMsg)
                        }

                        override fun onStart() {
                            super.onStart()
                            emailSendVerifyCodeLiveData.setValue(1)
                        }

                        override fun onSuccess() {
                            super.onSuccess()
                            emailSendVerifyCodeLiveData.setValue(2)
                        }
                    })
        }
    }

    /**
     * Wraps each stage code in an EmailSendVerifyResult. Only the server-error result also carries
     * a message.
     */
    open fun verifyEmail(activity: Activity, email: String?) {
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager.verifyEmail(activity, email,
                    object : UserApiActionCallback() {
                        override fun onComplete() {
                            emailVerifyLiveData.setValue(EmailSendVerifyResult(3))
                        }

                        override fun onFailed() {
                            emailVerifyLiveData.setValue(EmailSendVerifyResult(4))
                        }

                        // The message joins errorMsg and errorCode with a comma, so "Expired" and
                        // "E12" give "Expired,E12". A null part shows up as the text "null", as
                        // Kotlin templates render it. Returning true without calling super means
                        // the base error handling never runs.
                        override fun onServerError(errorCode: String?, errorMsg: String?): Boolean {
                            emailVerifyLiveData.setValue(EmailSendVerifyResult(4, "$errorMsg,$errorCode"))
                            return true
                        }

                        override fun onStart() {
                            super.onStart()
                            emailVerifyLiveData.setValue(EmailSendVerifyResult(1))
                        }

                        override fun onSuccess() {
                            emailVerifyLiveData.setValue(EmailSendVerifyResult(2))
                        }
                    })
        }
    }

    open fun bindEmailAfterPasswordCheck(activity: Activity, email: String?, password: String,
                                         userAvatar: String?, isExistingPassword: Boolean, deviceInfoHash: String) {
        // an existing password is only checked for length, a new one against the full rules
        if (isExistingPassword) {
            // Because of the early return, an existing password that fails the length check stops
            // here and is never tested against the new-password rules, so no request is sent and
            // nothing is emitted.
            if (CheckUtil.checkPasswordLength(activity, password)) {
                bindEmail(activity, email, password, userAvatar, deviceInfoHash)
            }
            return
        }
        // Reached only for a new password; bindEmail then checks the email itself before sending.
        if (CheckUtil.checkPasswordNew(activity, password)) {
            bindEmail(activity, email, password, userAvatar, deviceInfoHash)
        }
    }

    /**
     * Called directly, this skips the password rules entirely; bindEmailAfterPasswordCheck is the
     * entry point that applies them.
     */
    open fun bindEmail(activity: Activity, email: String?, password: String,
                       userAvatar: String?, deviceInfoHash: String) {
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager.bindWithEmail(activity, email, password, userAvatar, deviceInfoHash,
                    object : UserApiActionCallback() {
                        override fun onComplete() {
                            emailOperationResultLiveData.setValue(3)
                        }

                        override fun onStart() {
                            super.onStart()
                            emailOperationResultLiveData.setValue(1)
                        }

                        // No stage code 2 is emitted here. Success is signalled by true on
                        // emailBindLiveData, followed by a refresh of the security password status
                        // from the server, so a failed bind leaves both untouched.
                        override fun onSuccess() {
                            emailBindLiveData.postValue(true)
                            securityManager.fetchSecurityPwdStatusFromServer()
                        }
                    })
        }
    }

}
