package com.ixriza.sdk.user.base.model

/**
 * 邮箱绑定结果
 */
data class EmailBindResult(
    val isSuccess: Boolean
)
