package com.ixriza.sdk.user.base.model

/**
 * 修改密码中间状态
 */
data class EmailModifyPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false
)
