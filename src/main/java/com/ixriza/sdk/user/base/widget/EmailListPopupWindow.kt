/*
 * A drop-down PopupWindow that lists saved accounts in a vertical RecyclerView over a shadowed
 * card. The constructor inflates the layout, attaches EmailListAdapter (which reads and edits
 * userList) and applies the shadow padding. Once the list is attached, a posted task caps its
 * height at showMaxCount rows and at the space below the anchor. setWidth and showAsDropDown widen
 * the window and shift it by raduis and shadowY so the shadow margin falls outside the anchor.
 * updateData replaces the contents of the shared list in place.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ScreenUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.ui.ItemClickListener

class EmailListPopupWindow(
    context: Context,
    anchor: View,
    var userList: MutableList<UserListInfo>,
    val onItemClickListener: ItemClickListener<UserListInfo>,
    val onEmailEmpty: () -> Unit
) :
    PopupWindow() {
    private var rootView: View
    /**
     * Shadow radius in pixels. setWidth adds it on both sides, showAsDropDown shifts left by it,
     * and the adapter uses it as row end padding.
     */
    internal val raduis: Int
    /**
     * Vertical shadow offset. It is added to the bottom padding and to the capped list height, and
     * subtracted from the drop-down y offset.
     */
    private val shadowY: Int
    /**
     * Set to true in init and never changed here, so every shadow branch is taken.
     */
    internal val isShowShadow: Boolean
    private val rvEmail by lazy {
        rootView.findViewById<RecyclerView>(R.id.rvEmail)
    }
    /**
     * Rows to show before the list is capped. A value of 0 or less leaves the height at
     * WRAP_CONTENT, and a fraction such as 3.5 shows half of a fourth row.
     */
    var showMaxCount: Float = 0f
    var isMobile = false

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.uc_email_list_popup, null)
        raduis = context.resources.getDimension(R.dimen.uc_account_list_popup_bg_radius).toInt()
        shadowY = context.resources.getDimension(R.dimen.uc_account_list_popup_bg_shadowy).toInt()
        isShowShadow = true
        contentView = rootView
        isFocusable = true
        isOutsideTouchable = true
        val mLayoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        // This is the first access of the lazy rvEmail, so it must come after rootView is inflated
        // above.
        rvEmail.layoutManager = mLayoutManager
        rvEmail.adapter = EmailListAdapter(context, this)
        rvEmail.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Posting defers the work until rows are laid out and the anchor has a screen
                // position, since computeMaxHeight reads a real row height.
                rvEmail.post {
                    try {
                        var rvEmailHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                        if (showMaxCount > 0) {
                            val location = IntArray(2)
                            anchor.getLocationOnScreen(location)
                            val anchorY =
                                location[1] + anchor.height
                            rvEmailHeight =
                                ScreenUtil.getScreenSize(context).y - anchorY
                            val maxRvHeight =
                                computeMaxHeight()
                            // Example: anchor top 400, height 100, screen height 2000 gives 1500
                            // of space; a max of 428 wins. If computeMaxHeight returns
                            // WRAP_CONTENT (a negative constant), that value is also smaller, so
                            // the list wraps its content.
                            if (maxRvHeight <= rvEmailHeight) {
                                rvEmailHeight = maxRvHeight
                            }
                        }
                        val params = rvEmail.layoutParams
                        params.height = rvEmailHeight
                        rvEmail.layoutParams = params
                    } catch (e: Exception) {
                        LogUtil.e(Log.getStackTraceString(e))
                    }
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
            }

        })
        // An empty BitmapDrawable draws nothing. The visible card and shadow come from
        // ShadowDrawable on rootView below.
        setBackgroundDrawable(BitmapDrawable())
        // This goes through the overridden setWidth, so an anchor 300 wide with raduis 12 gives a
        // window 324 wide.
        width = anchor.width
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = false
        // The bottom padding leaves room for the shadow under the list.
        rootView.setPadding(0, 0, 0, raduis + shadowY)
        ShadowDrawable.setShadowDrawable(
            rootView,
            context.resources.getColor(R.color.omt_sdk_white),
            raduis,
            Color.parseColor(StringFog.decrypt("")),
            raduis,
            0,
            shadowY
        )
        // Android Q and later call setIsClippedToScreen directly. Older versions look up a boolean
        // method on PopupWindow by reflection, and if that fails the error is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setIsClippedToScreen(true)
        } else {
            try {
                val m = PopupWindow::class.java.getMethod(
                    StringFog.decrypt(""),
                    Boolean::class.javaPrimitiveType
                )
                m.invoke(this, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun computeMaxHeight(): Int {
        val mLayoutManager = rvEmail.layoutManager as LinearLayoutManager
        val dataCount = userList.size
        // The cap applies only when there are more items than showMaxCount. For example, 5 items
        // with a limit of 3 are capped, while 3 items wrap.
        if (dataCount * 1.0f > showMaxCount) {
            var verticalSpacing = 0
            if (rvEmail.itemDecorationCount > 0) {
                val itemDecoration = rvEmail.getItemDecorationAt(0)
                if (itemDecoration is UCGridItemDecoration) {
                    verticalSpacing = itemDecoration.verticalSpace
                }
            }
            // The height of the first fully visible row is used for every row. If there is no such
            // row, or its height is 0, the method falls through to WRAP_CONTENT.
            mLayoutManager.findViewByPosition(mLayoutManager.findFirstCompletelyVisibleItemPosition())
                ?.let {
                    val heightOfAItem = it.height
                    if (heightOfAItem > 0) {
                        // Example: showMaxCount 3.5, row height 120, spacing 0, shadowY 8 gives
                        // 420 + 8 = 428.
                        return (showMaxCount * (heightOfAItem + verticalSpacing)).toInt() + shadowY
                    }
                }
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun setWidth(width: Int) {
        super.setWidth(if (isShowShadow) width + 2 * raduis else width)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        // Sends the call through the four-argument override with TOP|START gravity, so the shadow
        // shift is always applied.
        showAsDropDown(anchor, xoff, yoff, Gravity.TOP or Gravity.START)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        var x = xoff
        var y = yoff
        if (isShowShadow) {
            // Shifting left by raduis centers the widened window (anchor width + 2 × raduis) on
            // the anchor horizontally.
            x -= raduis
            y -= shadowY
        }
        super.showAsDropDown(anchor, x, y, gravity)
    }

    fun updateData(data: List<UserListInfo>) {
        // The shared list is refilled in place, so the list passed to the constructor changes too.
        userList.clear()
        userList.addAll(data)
        rvEmail.adapter?.notifyDataSetChanged()
    }
}
