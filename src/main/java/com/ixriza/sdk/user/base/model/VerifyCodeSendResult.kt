/*
 * Source-only annotation that names the integer states of sending a verification code, numbered 1
 * (START) to 8 (MOBILE_EMPTY), for use on types, parameters and classes.
 */
package com.ixriza.sdk.user.base.model

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.CLASS)
annotation class VerifyCodeSendResult {

    companion object {
        const val START = 1
        const val SUCCESS = 2
        const val COMPLETE = 3
        const val FAILED = 4
        const val TOO_OFTEN = 5
        const val EMAIL_UNVERIFY = 6
        const val MOBILE_NOT_EXISTS = 7
        const val MOBILE_EMPTY = 8
    }
}
