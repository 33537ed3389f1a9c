package com.ixriza.sdk.user.base.model

/**
 * The steps of a passport password reset as the screens see them; the reset account's name
 * (and for a mobile its encrypted number and country) come with the success.
 */
class PassportResetPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false,
    val isOperationSuccess: Boolean = false,
    val userName: String? = null,
    val encryptMobile: String? = null,
    val country: CountryMobileAreaCodeInfo? = null
) {
    @JvmName("start")
    fun isStart(): Boolean = isStart

    @JvmName("completed")
    fun isCompleted(): Boolean = isCompleted

    @JvmName("operationSuccess")
    fun isOperationSuccess(): Boolean = isOperationSuccess
}
