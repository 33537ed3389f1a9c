/*
 * A horizontal row that shows either an account's identifier or a bind prompt. The text is chosen
 * from which login types LoginTypeMananger reports as integrated and which of them the given
 * AccountInfo has bound. The init block inflates the layout and sets up the row before any lazy
 * child lookup runs; callers then use setAccountInfo and setIconVisible to update it.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.getStringById

class EmailAccountStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Both children are found lazily, so the first access comes after init has inflated the
     * layout. They are typed nullable, and every setter uses ?. so a missing view is simply
     * skipped.
     */
    private val tvEmail: TextView? by FindViewLazy<TextView>(this, R.id.tvEmail)
    private val rlLogo: View? by FindViewLazy<View>(this, R.id.rlLogo)

    init {
        View.inflate(context, R.layout.uc_bind_email_account_status_view, this)
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        background = resources.getDrawable(R.drawable.uc_bind_account_status_normal)
    }

    fun setIconVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden logo also gives up its space in the row.
        rlLogo?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Checks four cases in order: email and mobile both integrated, only email, only mobile, then
     * neither. In the first three cases, a null accountInfo takes the same path as a bound
     * account; otherwise a bind prompt string is shown.
     */
    fun setAccountInfo(accountInfo: AccountInfo?) {
        val hasEmailIntegrated = LoginTypeMananger.hasEmailIntegrated()
        if (hasEmailIntegrated && LoginTypeMananger.hasMobileIntegrated()) {
            //email + mobile
            if (accountInfo == null || accountInfo.hasBoundEmail() || accountInfo.hasBoundMobile()) {
                tvEmail?.run {
                    text = if (TextUtils.isEmpty(accountInfo?.name)) {
                        "${accountInfo?.areaCode} ${accountInfo?.mobile}"
                    } else {
                        accountInfo?.name
                    }
                }
            }else {
                tvEmail?.run {
                    text = getStringById(this@EmailAccountStatusView.context, R.string.sdk_uc_bind_placeholder_title)
                }
            }
        }else if (LoginTypeMananger.hasEmailIntegrated()) {
            if (accountInfo == null || accountInfo.hasBoundEmail()) {
                tvEmail?.run {
                    text = accountInfo?.name
                }
            }else {
                tvEmail?.run {
                    text = getStringById(this@EmailAccountStatusView.context, R.string.sdk_uc_bind_btn_email)
                }
            }
        }else if (LoginTypeMananger.hasMobileIntegrated()) {
            if (accountInfo == null || accountInfo.hasBoundMobile()) {
                tvEmail?.run {
                    text = "${accountInfo?.areaCode} ${accountInfo?.mobile}"
                }
            }else {
                tvEmail?.run {
                    text = getStringById(this@EmailAccountStatusView.context, R.string.sdk_status_unbound_info)
                }
            }
        }else {
            // With neither login type integrated, the unbound status text is shown whatever
            // accountInfo holds.
            tvEmail?.run {
                text = getStringById(this@EmailAccountStatusView.context, R.string.sdk_status_unbound_info)
            }
        }
    }
}
