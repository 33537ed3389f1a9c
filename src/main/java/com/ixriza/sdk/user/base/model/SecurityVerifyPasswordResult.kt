package com.ixriza.sdk.user.base.model

/** A step of a safe-password call as the screens see it. */
class SecurityVerifyPasswordResult(
    loading: Boolean = false,
    complete: Boolean = false,
    success: Boolean = false,
    val verifySuccess: Boolean = false,
    disabled: Boolean = false,
    traceSource: String? = null
) {
    val isStart = loading
    val isCompleted = complete
    val isSuccess = success
    val isDisabled = disabled
    val fragmentSource = traceSource
}
