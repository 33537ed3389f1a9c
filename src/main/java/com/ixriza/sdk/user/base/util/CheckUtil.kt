/*
 * Validates user-center input before any request is sent. Each check stops at the first rule that
 * fails. It shows that rule's tooltip through fail when an Activity is given, then returns false
 * or a reason code; passing null for the Activity makes the check silent. The compound checks are
 * built from the simple ones. The new-password checks rerun the length rule, and every
 * safe-password check shares securityPassword, so they return the same EMPTY, BAD_FORMAT or VALID
 * codes.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.util.Patterns
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R

/**
 * Checks of what the player typed on the user-center screens. A failed check tells the player
 * why (a toast) and answers false; the safe-password checks answer [VALID] or the reason.
 */
object CheckUtil {

    /**
     * Reason codes returned by the Int checks, one per call, for the first rule that failed.
     */
    const val VALID = 1
    const val EMPTY = 2
    const val BAD_FORMAT = 3
    const val NOT_EQUAL = 4

    /**
     * Inclusive bounds: 6 and 20 characters pass, while 5 and 21 fail.
     */
    private const val PASSWORD_MIN = 6
    private const val PASSWORD_MAX = 20
    /**
     * Regex.matches needs the whole text to match, so a code must be exactly six digits 0-9. Both
     * "12345" and "1234567" fail.
     */
    private val VERIFY_CODE = Regex("\\d{6}")
    /**
     * The safe password follows the same exactly-six-digit rule as a verify code: "123456" passes
     * and "12a456" fails.
     */
    private val SECURITY_PASSWORD = Regex("\\d{6}")
    private val NUMBER = Regex("\\d+")
    /**
     * Accepts any mix of digits and asterisks, including asterisks alone such as "****".
     */
    private val NUMBER_OR_STAR = Regex("[\\d*]+")

    /**
     * Always returns false so that callers can write return fail(...). A null activity skips only
     * the toast.
     */
    private fun fail(activity: Activity?, resId: Int): Boolean {
        if (activity != null) {
            ToastUtil.showToastShort(activity, resId)
        }
        return false
    }

    @JvmStatic
    fun checkEmail(activity: Activity?, email: String?): Boolean {
        if (email.isNullOrEmpty()) return fail(activity, R.string.sdk_uc_email_empty_tooltip)
        // matches() needs the whole string to be an address, so surrounding spaces make it fail.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) return fail(activity, R.string.sdk_uc_email_invalid_tooltip)
        return true
    }

    /** A login only needs a password; the backend checks it. */
    @JvmStatic
    fun checkPasswordForLogin(activity: Activity?, password: String?): Boolean {
        if (password.isNullOrEmpty()) return fail(activity, R.string.sdk_uc_password_empty_tooltip)
        return true
    }

    @JvmStatic
    fun checkPasswordLength(activity: Activity?, password: String?): Boolean {
        if (password.isNullOrEmpty()) return fail(activity, R.string.sdk_uc_password_empty_tooltip)
        // Length counts chars, so "abc12" (5 chars) fails with the rule tooltip.
        if (password.length !in PASSWORD_MIN..PASSWORD_MAX) return fail(activity, R.string.sdk_uc_password_rule_tooltip)
        return true
    }

    /** A new password: 6 to 20 characters, letters and digits both, no spaces. */
    @JvmStatic
    fun checkPasswordNew(activity: Activity?, password: String?): Boolean {
        if (!checkPasswordLength(activity, password)) return false
        // The !! holds because checkPasswordLength has already rejected null. Examples: "abcdef"
        // fails for having no digit, "abc 123" fails on the space, and "abc123" passes.
        if (password!!.any { it.isWhitespace() } || password.none { it.isLetter() } || password.none { it.isDigit() }) {
            return fail(activity, R.string.sdk_uc_password_rule_tooltip)
        }
        return true
    }

    @JvmStatic
    fun checkPasswordEquals(activity: Activity?, password: String?, confirm: String?): Boolean {
        // Plain equality, so two nulls count as equal and pass.
        if (password != confirm) return fail(activity, R.string.sdk_uc_password_not_equal_tooltip)
        return true
    }

    @JvmStatic
    fun checkVerifyCode(activity: Activity?, code: String?): Boolean {
        if (code.isNullOrEmpty()) return fail(activity, R.string.sdk_uc_verify_code_empty_tooltip)
        if (!VERIFY_CODE.matches(code)) return fail(activity, R.string.sdk_uc_verify_code_invalid_tooltip)
        return true
    }

    /** A reset: the code from the mail (or the link's oob code) and a new password. */
    @JvmStatic
    fun checkVerifyCodeNew(activity: Activity?, verifyCode: String?, oobCode: String?, password: String?): Boolean {
        // A non-empty oobCode skips the verify-code check entirely; the new password is checked
        // either way.
        if (oobCode.isNullOrEmpty() && !checkVerifyCode(activity, verifyCode)) return false
        return checkPasswordNew(activity, password)
    }

    /** A change: the current password (or a reset link's oob code) and a new password. */
    @JvmStatic
    fun checkModifyPassword(activity: Activity?, currentPassword: String?, password: String?, oobCode: String?): Boolean {
        // The same skip applies to the current password. When it is checked, only the length rule
        // is applied, not the letter-and-digit rule, so an old password like "aaaaaa" passes here.
        if (oobCode.isNullOrEmpty() && !checkPasswordLength(activity, currentPassword)) return false
        return checkPasswordNew(activity, password)
    }

    /**
     * The shared rule for every safe-password check: emptiness first, then the six-digit format.
     * The tooltip is shown before the code is returned.
     */
    private fun securityPassword(activity: Activity?, password: String?): Int {
        if (password.isNullOrEmpty()) {
            fail(activity, R.string.sdk_uc_security_pwd_empty_tooltip)
            return EMPTY
        }
        if (!SECURITY_PASSWORD.matches(password)) {
            fail(activity, R.string.sdk_uc_security_pwd_rule_tooltip)
            return BAD_FORMAT
        }
        return VALID
    }

    @JvmStatic
    fun checkSecurityPasswordLength(activity: Activity?, password: String?): Boolean =
        securityPassword(activity, password) == VALID

    @JvmStatic
    fun checkVerifySecurityPassword(activity: Activity?, password: String?): Int = securityPassword(activity, password)

    @JvmStatic
    fun checkCloseVerifySecurityPassword(activity: Activity?, password: String?): Int = securityPassword(activity, password)

    @JvmStatic
    fun checkResetSecurityPassword(activity: Activity?, password: String?): Int = securityPassword(activity, password)

    @JvmStatic
    fun checkSetSecurityPasswordNew(activity: Activity?, password: String?, confirm: String?): Int {
        // confirm is compared only after the password itself is valid, so an empty password
        // returns EMPTY even when confirm differs.
        val result = securityPassword(activity, password)
        if (result != VALID) return result
        if (password != confirm) {
            fail(activity, R.string.sdk_uc_password_not_equal_tooltip)
            return NOT_EQUAL
        }
        return VALID
    }

    @JvmStatic
    fun checkModifySecurityPassword(activity: Activity?, oldPassword: String?, password: String?, confirm: String?): Int {
        // The old password must pass the same six-digit rule first. A bad old password returns its
        // own code, and the new pair is never looked at.
        val result = securityPassword(activity, oldPassword)
        if (result != VALID) return result
        return checkSetSecurityPasswordNew(activity, password, confirm)
    }

    @JvmStatic
    fun checkSecurityPwdVerifyCode(activity: Activity?, code: String?): Int {
        // Same rules and tooltips as checkVerifyCode, but this returns a reason code instead of a
        // Boolean.
        if (code.isNullOrEmpty()) {
            fail(activity, R.string.sdk_uc_verify_code_empty_tooltip)
            return EMPTY
        }
        if (!VERIFY_CODE.matches(code)) {
            fail(activity, R.string.sdk_uc_verify_code_invalid_tooltip)
            return BAD_FORMAT
        }
        return VALID
    }

    /**
     * Needs at least one digit and nothing else, so null and empty text return false.
     */
    @JvmStatic
    fun isNumber(text: String?): Boolean = text != null && NUMBER.matches(text)

    /** A number as shown masked (e.g. 138****5678). */
    @JvmStatic
    fun isNumberOrStar(text: String?): Boolean = text != null && NUMBER_OR_STAR.matches(text)
}
