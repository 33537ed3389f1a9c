package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById

/** The choice of how to close the safe password: by a code to the bound email or to the bound mobile. */
class CloseSecurityPwdFragment : BaseUCFragment() {

    private val tvContentTitle: TextView? by lazyFindView(R.id.tvContentTitle)
    private val ivBack: ImageView? by lazyFindView(R.id.ivBack)
    private val btnEmail: TextView? by lazyFindView(R.id.btnEmail)
    private val btnMobile: TextView? by lazyFindView(R.id.btnMobile)

    private fun <T : View> lazyFindView(id: Int): FindViewLazy<T> {
        val root = view
        return if (root == null) FindViewLazy(this, id) else FindViewLazy(root, id)
    }

    override fun layoutId(): Int = R.layout.uc_way_selector_fragment

    override fun setup() {
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_close_security_pwd_title)
        ivBack?.setOnClickListener { finish() }
        val info = accountInfo ?: AccountManager.getInstance().accountFromSp
        btnEmail?.text = getStringById(R.string.sdk_uc_by_email_button)
        btnMobile?.text = getStringById(R.string.sdk_uc_by_mobile_button)
        btnEmail?.visibility = if (info?.hasBoundEmail() == true) View.VISIBLE else View.GONE
        btnMobile?.visibility = if (info?.hasBoundMobile() == true) View.VISIBLE else View.GONE
        btnEmail?.setOnClickListener { openFragment(RouteUtil.SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT, arguments) }
        btnMobile?.setOnClickListener { openFragment(RouteUtil.SECURITY_PWD_CLOSE_BY_MOBILE_FRAGMENT, arguments) }
    }
}
