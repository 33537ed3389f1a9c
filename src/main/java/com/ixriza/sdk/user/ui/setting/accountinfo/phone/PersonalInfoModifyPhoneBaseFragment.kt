/*
 * Shared base for the phone-number screens of account info. It binds the common views, sets the
 * navigation title, shows the tip button only when a subclass asks for it, and makes the row
 * around the mobile checkbox toggle that checkbox. After this shared setup, initContentView calls
 * initStubView so that each subclass can wire the views of its own layout, which subclasses supply
 * through contentLayout.
 */
package com.ixriza.sdk.user.ui.setting.accountinfo.phone

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.ui.setting.accountinfo.PersonalInfoModifyBaseFragment

abstract class PersonalInfoModifyPhoneBaseFragment:PersonalInfoModifyBaseFragment() {

    /**
     * Bundle key that subclasses put into the arguments of the fragments they open.
     */
    val KEY_FROM = StringFog.decrypt("")

    // Views are looked up lazily: through the fragment until its view exists, else through the view itself
    private val modifyMobileCbLl: LinearLayout? by
        if (view == null) FindViewLazy<LinearLayout>(this, R.id.modifyMobileCbLl)
        else FindViewLazy<LinearLayout>(view!!, R.id.modifyMobileCbLl)
    val accountTipButtonTv: TextView? by
        if (view == null) FindViewLazy<TextView>(this, R.id.accountTipButtonTv)
        else FindViewLazy<TextView>(view!!, R.id.accountTipButtonTv)
    val llArea: AreaMobileInputView? by
        if (view == null) FindViewLazy<AreaMobileInputView>(this, R.id.llArea)
        else FindViewLazy<AreaMobileInputView>(view!!, R.id.llArea)
    val modifyBindMobileCb: CheckBox? by
        if (view == null) FindViewLazy<CheckBox>(this, R.id.modifyBindMobileCb)
        else FindViewLazy<CheckBox>(view!!, R.id.modifyBindMobileCb)
    val modifyMobileCb: CheckBox? by
        if (view == null) FindViewLazy<CheckBox>(this, R.id.modifyMobileCb)
        else FindViewLazy<CheckBox>(view!!, R.id.modifyMobileCb)

    override fun initContentView() {
        setNavigationTitle(-1, R.string.sdk_uc_setting_info_mobile)
        accountTipButtonTv?.visibility = if (showTipButton()) View.VISIBLE else View.GONE
        // Tapping anywhere in the row flips the checkbox, so the whole row acts as its touch area.
        // If the layout has no such checkbox, the tap does nothing.
        modifyMobileCbLl?.setOnClickListener {
            modifyMobileCb?.let {cb->
                cb.isChecked = !cb.isChecked
            }
        }
        // Runs last, so subclass wiring finds the title and the tip-button visibility already set.
        initStubView()
    }

    abstract fun initStubView()

    /**
     * By default the tip button is hidden; subclasses return true to show it.
     */
    open fun showTipButton(): Boolean {
        return false
    }

}
