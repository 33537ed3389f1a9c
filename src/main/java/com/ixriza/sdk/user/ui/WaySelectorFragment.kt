/*
 * Base screen for picking a way to do an action, either by email or by mobile. Each subclass gives
 * a title and two routes. Setup labels both buttons and makes back finish the screen. Each button
 * then opens its route with this screen's own arguments.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById

/** A choice between the email and the mobile way, each opening its route with this screen's arguments. */
abstract class WaySelectorFragment(
    private val titleId: Int,
    private val emailRoute: String,
    private val mobileRoute: String
) : BaseUCFragment() {

    private val tvContentTitle: TextView? by lazyFindView(R.id.tvContentTitle)
    private val ivBack: ImageView? by lazyFindView(R.id.ivBack)
    protected val btnEmail: TextView? by lazyFindView(R.id.btnEmail)
    protected val btnMobile: TextView? by lazyFindView(R.id.btnMobile)

    /**
     * Runs during construction, before any view exists, so the lookup is tied to the fragment
     * itself.
     */
    private fun <T : View> lazyFindView(id: Int): FindViewLazy<T> {
        val root = view
        return if (root == null) FindViewLazy(this, id) else FindViewLazy(root, id)
    }

    override fun layoutId(): Int = R.layout.uc_way_selector_fragment

    override fun setup() {
        hideTitle()
        tvContentTitle?.text = getStringById(titleId)
        ivBack?.setOnClickListener { finish() }
        btnEmail?.text = getStringById(R.string.sdk_uc_by_email_button)
        btnMobile?.text = getStringById(R.string.sdk_uc_by_mobile_button)
        // The arguments are passed on unchanged, so whatever the caller gave this selector reaches
        // the chosen screen. The same bundle goes to both routes.
        btnEmail?.setOnClickListener { openFragment(emailRoute, arguments) }
        btnMobile?.setOnClickListener { openFragment(mobileRoute, arguments) }
    }
}
