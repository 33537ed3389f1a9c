package com.ixriza.sdk.user.base.model

/** A step of a safe-password call as the screens see it. */
class SecurityResetPasswordResult(loading: Boolean = false, complete: Boolean = false, resetSuccess: Boolean = false) {
    val isStart = loading
    val isCompleted = complete
    val isOperationSuccess = resetSuccess

    fun isSuccess(): Boolean = isOperationSuccess
}
