/*
 * Builds a settings row as a LinearLayout that inflates uc_setting_item_view into itself. It reads
 * the ucAccountStyle attributes once, at construction, to set the icon, label, hint and divider
 * and to choose between a navigation arrow and a switch. Child views are found lazily under the
 * widget, so they resolve only after the inflate in init. Afterwards callers adjust the row
 * through setContent, showLine and hideLine, and the switch methods.
 */
package com.ixriza.sdk.user.ui.setting.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.tryCatch
import com.ixriza.sdk.user.base.R

@SuppressLint("CustomViewStyleable")
class SettingItemWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the attributes only from init until initView recycles them at its end.
     */
    private var styledAttributes: TypedArray? = null
    private val ucAccountInfoIconIv: ImageView? by FindViewLazy(this, R.id.ucAccountInfoIconIv)
    private val ucAccountInfoLabelTx: TextView? by FindViewLazy(this, R.id.ucAccountInfoLabelTx)
    private val ucAccountInfoHintTx: TextView? by FindViewLazy(this, R.id.ucAccountInfoHintTx)
    private val ucAccountInfoLineV: View? by FindViewLazy(this, R.id.ucAccountInfoLineV)
    private val switchSecurityPwdSc: SwitchCompat? by FindViewLazy(this, R.id.switchSecurityPwdSc)
    private val ucAccountInfoNavIv: ImageView? by FindViewLazy(this, R.id.ucAccountInfoNavIv)

    init {
        // Must come before initView, because the lazy lookups search for the children added here.
        LayoutInflater.from(context).inflate(R.layout.uc_setting_item_view, this)
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ucAccountStyle)
        initView()
    }

    fun initView() {
        tryCatch {
            ucAccountInfoIconIv?.apply {
                // getResourceId yields 0 when the attribute is unset, and a null array also gives
                // 0, so in both cases the icon is hidden.
                val iconRes = styledAttributes?.getResourceId(R.styleable.ucAccountStyle_ucIcon, 0) ?: 0
                if (iconRes > 0) {
                    setImageResource(iconRes)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            ucAccountInfoLabelTx?.apply {
                text = styledAttributes?.getString(R.styleable.ucAccountStyle_ucLabel)
            }

            ucAccountInfoHintTx?.apply {
                text = styledAttributes?.getString(R.styleable.ucAccountStyle_ucHint)
            }

            ucAccountInfoLineV?.apply {
                // The divider stays hidden unless ucShowDivider is explicitly true.
                visibility = if (styledAttributes?.getBoolean(R.styleable.ucAccountStyle_ucShowDivider, false) == true) View.VISIBLE else View.GONE
            }

            // Arrow and switch are mutually exclusive; a switch row starts with the switch not
            // clickable.
            if (styledAttributes?.getBoolean(R.styleable.ucAccountStyle_ucShowSwitch, false) == true) {
                ucAccountInfoNavIv?.visibility = View.GONE
                switchSecurityPwdSc?.apply {
                    visibility = View.VISIBLE
                    isClickable = false
                }
            } else {
                ucAccountInfoNavIv?.visibility = View.VISIBLE
                switchSecurityPwdSc?.visibility = View.GONE
            }
            // Recycling returns the array to the system, so every attribute is read above before
            // this point.
            styledAttributes?.recycle()
        }
    }

    /**
     * Overwrites the XML hint and makes sure the hint view is visible.
     */
    fun setContent(content: String) {
        ucAccountInfoHintTx?.apply {
            text = content
            visibility = View.VISIBLE
        }
    }

    /**
     * If the hint view is absent, the null text is converted to the string "null".
     */
    fun getContent() = ucAccountInfoHintTx?.text.toString()

    fun hideLine() {
        ucAccountInfoLineV?.visibility = View.GONE
    }

    fun showLine() {
        ucAccountInfoLineV?.visibility = View.VISIBLE
    }

    /**
     * With a null function the switch still takes the listener, and a click does nothing.
     */
    fun setCheckClickListener(function: (() -> Unit)? = null) {
        switchSecurityPwdSc?.setOnClickListener {
            function?.invoke()
        }
    }

    fun isSwitchChecked(): Boolean {
        // Reports false when the layout has no switch.
        return switchSecurityPwdSc?.isChecked ?: false
    }

    /**
     * Setting isChecked from code does not fire the click listener, so this never re-enters
     * toggleSecurityCode.
     */
    fun setChecked(isChecked: Boolean) {
        switchSecurityPwdSc?.isChecked = isChecked
    }

}
