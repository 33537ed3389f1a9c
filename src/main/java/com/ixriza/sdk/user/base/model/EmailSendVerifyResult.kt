package com.ixriza.sdk.user.base.model

/**
 * 邮箱验证码发送中间状态
 */
data class EmailSendVerifyResult(
    val result: Int,
    val errorMsg: String? = null,
)
