package com.ixriza.sdk.user.ui

/** Base of the screens that send a verification code (to an email or a mobile) before they act. */
abstract class BaseEmailFragment : BaseUCFragment() {

    /** A send-code state (VerifyCodeSendResult: 1 start, 2 success, 3 complete, 4 failed, 5 too often, ...). */
    open fun onVerifyCodeSent(code: Int) {
    }
}
