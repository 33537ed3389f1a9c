/*
 * Account settings screen with the account's user id and three entries that open the personal
 * info, security and binding routes. Setup wires the entries and shows the current id. An account
 * change reported by the base fragment refreshes the id. The class is open, so subclasses inherit
 * this wiring.
 */
package com.ixriza.sdk.user.ui.setting

import android.view.View
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.ui.BaseUCFragment
import com.ixriza.sdk.user.ui.setting.widget.SettingItemWidget

/** Account settings: the account's id and the entries to personal info, security and binding. */
open class AccountSettingFragment : BaseUCFragment() {

    private val tvContentTitle: TextView? by lazyFindView(R.id.tvContentTitle)
    private val tvAccountId: TextView? by lazyFindView(R.id.tvAccountId)
    private val accountInfoSw: SettingItemWidget? by lazyFindView(R.id.accountInfoSw)
    private val securitySw: SettingItemWidget? by lazyFindView(R.id.securitySw)
    private val bindSw: SettingItemWidget? by lazyFindView(R.id.bindSw)

    /**
     * Called while the properties are initialised, so the fragment has no view yet and the
     * fragment form is used.
     */
    private fun <T : View> lazyFindView(id: Int): FindViewLazy<T> {
        val root = view
        return if (root == null) FindViewLazy(this, id) else FindViewLazy(root, id)
    }

    override fun layoutId(): Int = R.layout.uc_account_setting_fragment

    override fun setup() {
        tvContentTitle?.text = getStringById(R.string.sdk_uc_account_settings_title)
        // Each entry opens its route without arguments.
        accountInfoSw?.setOnClickListener { openFragment(RouteUtil.ACCOUNT_INFO_FRAGMENT) }
        securitySw?.setOnClickListener { openFragment(RouteUtil.SETTING_SECURITY) }
        bindSw?.setOnClickListener { openFragment(RouteUtil.BIND_FRAGMENT) }
        showAccount(getAccountInfo())
    }

    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        showAccount(accountInfo)
    }

    private fun showAccount(info: AccountInfo?) {
        // A missing account or id leaves the field empty.
        tvAccountId?.text = info?.userId ?: ""
    }
}
