/*
 * Horizontal divider with a centred text label between a left line and a right line. Its layout is
 * inflated into this LinearLayout when the view is built, and the child views are looked up lazily
 * by id. The two lines can be shown or hidden together.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R

/**
 * 比较常用的水平分界线View
 * - 左侧线(可控制显示隐藏)
 * - 文本内容(TextView)
 * - 右侧线(可控制显示隐藏)
 */
class CommonHorizontalDriverView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved lazily from the inflated layout and accessed with ?., so a missing id leaves the
     * setters doing nothing.
     */
    private val tvDriverLeft by FindViewLazy<TextView>(this, R.id.tvDriverLeft)
    private val tvDriverLabel by FindViewLazy<TextView>(this, R.id.tvDriverLabel)
    private val tvDriverRight by FindViewLazy<TextView>(this, R.id.tvDriverRight)

    init {
        // Attaches the divider layout as children of this view, so the lazy lookups above can find
        // them.
        inflate(context, R.layout.uc_common_thirds_horizontal_driver, this)
    }

    fun setShowDiverLine(show: Boolean) {
        if (show) {
            tvDriverLeft?.visibility = VISIBLE
            tvDriverRight?.visibility = VISIBLE
        } else {
            // INVISIBLE keeps the lines' space in the layout, so the label stays where it was when
            // the lines are hidden.
            tvDriverLeft?.visibility = INVISIBLE
            tvDriverRight?.visibility = INVISIBLE
        }
    }

    fun setText(text: String?) {
        tvDriverLabel?.text = text
    }
}
