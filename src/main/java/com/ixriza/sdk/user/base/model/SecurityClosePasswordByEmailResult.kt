package com.ixriza.sdk.user.base.model

/** A step of a safe-password call as the screens see it. */
class SecurityClosePasswordByEmailResult(loading: Boolean = false, complete: Boolean = false, success: Boolean = false) {
    val isStart = loading
    val isCompleted = complete
    val isSuccess = success
}
