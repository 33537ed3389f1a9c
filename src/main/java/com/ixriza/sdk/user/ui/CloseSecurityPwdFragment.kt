package com.ixriza.sdk.user.ui

import android.view.View
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil

/** The choice of how to close the safe password: by a code to the bound email or to the bound mobile. */
class CloseSecurityPwdFragment : WaySelectorFragment(
    R.string.sdk_close_security_pwd_title,
    RouteUtil.SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT,
    RouteUtil.SECURITY_PWD_CLOSE_BY_MOBILE_FRAGMENT
) {

    override fun setup() {
        super.setup()
        val info = accountInfo ?: AccountManager.getInstance().accountFromSp
        btnEmail?.visibility = if (info?.hasBoundEmail() == true) View.VISIBLE else View.GONE
        btnMobile?.visibility = if (info?.hasBoundMobile() == true) View.VISIBLE else View.GONE
    }
}
