package com.ixriza.sdk.user.base.model

/**
 * Which page the login switch shows next, with what the previous page found out.
 */
class LoginSwitchPageChangeOptions(
    val page: Int,
    val checkResult: PassportAccountCheckResult? = null,
    userListInfo: UserListInfo? = null,
    val account: String? = null,
    val password: String? = null,
    val clearMobile: Boolean = false
) {
    val selectedUser: UserListInfo? = userListInfo
}
