package com.ixriza.sdk.user.base.model

/** A step of a safe-password call as the screens see it. */
class SecurityModifyPasswordResult(loading: Boolean = false, complete: Boolean = false, success: Boolean = false) {
    val isStart = loading
    val isCompleted = complete
    val isSuccess = success

    @JvmName("start")
    fun isStart(): Boolean = isStart

    @JvmName("completed")
    fun isCompleted(): Boolean = isCompleted

    @JvmName("success")
    fun isSuccess(): Boolean = isSuccess
}
