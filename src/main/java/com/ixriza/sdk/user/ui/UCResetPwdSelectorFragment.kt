package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById

/** The choice of how to reset the login password: by email or by mobile (with this screen's arguments). */
class UCResetPwdSelectorFragment : BaseUCFragment() {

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
        tvContentTitle?.text = getStringById(R.string.sdk_reset_password_title)
        ivBack?.setOnClickListener { finish() }
        btnEmail?.text = getStringById(R.string.sdk_uc_by_email_button)
        btnMobile?.text = getStringById(R.string.sdk_uc_by_mobile_button)
        btnEmail?.setOnClickListener { openFragment(RouteUtil.EMAIL_RESET_PWD_FRAGMENT, arguments) }
        btnMobile?.setOnClickListener { openFragment(RouteUtil.MOBILE_RESET_PWD_FRAGMENT, arguments) }
    }
}
