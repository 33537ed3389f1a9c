package com.ixriza.sdk.user.base.model

/**
 * 邮箱检查结果
 */
data class EmailCheckResult(
    val passportcreated: Boolean,
    val projectExisted: Boolean,
    var validflag: Boolean
)
