/*
 * Shows the user center's title and the logged-in account's user id. It fills the id once in
 * setup. It fills it again whenever the base fragment reports an account change, so the text
 * follows the current account.
 */
package com.ixriza.sdk.user.ui

import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.getStringById

/**
 * The user center: the logged-in account (its id), with the account screens opened inside
 * [R.id.subContainer] in landscape.
 */
class UserCenterFragment : BaseUCFragment() {

    /**
     * Made at construction, while the fragment has no view, so the fragment-based form is chosen.
     */
    private val tvContentTitle: TextView? by (
        if (view == null) FindViewLazy<TextView>(this, R.id.tvContentTitle)
        else FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    )

    private val tvAccountId: TextView? by (
        if (view == null) FindViewLazy<TextView>(this, R.id.tvAccountId)
        else FindViewLazy<TextView>(view!!, R.id.tvAccountId)
    )

    override fun layoutId(): Int = R.layout.uc_user_center_fragment

    override fun setup() {
        tvContentTitle?.text = getStringById(R.string.sdk_uc_user_center_title)
        showAccount(getAccountInfo())
    }

    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        showAccount(accountInfo)
    }

    private fun showAccount(info: AccountInfo?) {
        // A null account or user id clears the text instead of showing "null".
        tvAccountId?.text = info?.userId ?: ""
    }
}
