package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil

/** The choice of how to reset the login password: by email or by mobile (with this screen's arguments). */
class UCResetPwdSelectorFragment : WaySelectorFragment(
    R.string.sdk_reset_password_title, RouteUtil.EMAIL_RESET_PWD_FRAGMENT, RouteUtil.MOBILE_RESET_PWD_FRAGMENT
)
