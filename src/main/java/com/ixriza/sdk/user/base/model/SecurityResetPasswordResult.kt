package com.ixriza.sdk.user.base.model

/** A step of a safe-password call as the screens see it. */
class SecurityResetPasswordResult(
    loading: Boolean = false,
    complete: Boolean = false,
    private val resetSuccess: Boolean = false,
    operationSuccess: Boolean = resetSuccess
) {
    val isStart = loading
    val isCompleted = complete
    /** The reset screen's own signal (toast, then close); the re-post after it clears this and keeps [isSuccess]. */
    val isOperationSuccess = operationSuccess

    fun isSuccess(): Boolean = resetSuccess
}
