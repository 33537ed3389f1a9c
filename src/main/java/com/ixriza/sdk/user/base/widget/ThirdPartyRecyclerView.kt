/*
 * A RecyclerView that, once attached and laid out, caps its length along the scroll axis so that
 * maxShowCount items plus a fraction of the next one fit. The cap is applied only with a
 * LinearLayoutManager, a positive maxShowCount and no fixed positive size already set along that
 * axis. adjustMaxHeight and adjustMaxWidth share one formula, maxShowCount * (item size + spacing)
 * + item size / cover, taking the spacing from a leading UCGridItemDecoration. The computed size
 * is reported to a weakly held listener before it is written into the layout params.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.LogUtil
import java.lang.ref.WeakReference

class ThirdPartyRecyclerView : RecyclerView {
    fun interface OnAdjustMaxOrientationSizeListener {
        fun onMaxOrientationSize(size: Int)
    }

    /**
     * Held weakly, so a listener not referenced elsewhere may be collected and then silently
     * receives nothing.
     */
    private var sizeListener: WeakReference<OnAdjustMaxOrientationSizeListener?>? = null
    var maxShowCount: Int = 0
        /**
         * Renames the JVM setter to maxShowCount(int) so it does not clash with the explicit
         * setMaxShowCount function below.
         */
        @JvmName("maxShowCount") set

    // Screens set it both ways: maxShowCount = n and setMaxShowCount(n).
    fun setMaxShowCount(count: Int) {
        maxShowCount = count
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    private fun adjustMaxHeight() {
        try {
            val layoutManager = layoutManager as LinearLayoutManager
            val orientation = layoutManager.orientation
            val isHorizontal = orientation == HORIZONTAL
            // One less than the number of visible items, so the cap applies only when more than
            // maxShowCount items are visible: with maxShowCount 3, positions 0..3 give 3 > 2 and
            // adjust, positions 0..2 do not.
            val itemCount = layoutManager.findLastVisibleItemPosition() -
                    layoutManager.findFirstVisibleItemPosition()
            val maxCount = maxShowCount - 1

            var maxSize: Int? = null

            if (itemCount > maxCount) {
                // The peek shown past the last full item: a quarter of an item when horizontal,
                // half when vertical.
                val coverPercent = if (isHorizontal) 4 else 2
                var verticalSpace = 0
                if (itemDecorationCount > 0) {
                    val itemDecoration = getItemDecorationAt(0)
                    // Only the first decoration is checked; when horizontal, its horizontalSpace
                    // is used even though the local is named verticalSpace.
                    if (itemDecoration is UCGridItemDecoration) {
                        if (isHorizontal) {
                            verticalSpace = itemDecoration.horizontalSpace
                        } else {
                            verticalSpace = itemDecoration.verticalSpace
                        }
                    }
                }

                // Measures the first fully visible item; if no view is found the size is 0 and
                // nothing changes.
                val view =
                    layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition())
                val itemSize = getViewSize(view, isHorizontal)
                if (itemSize > 0) {
                    // Example: maxShowCount 3, item height 100, spacing 10, vertical gives 3 * 110
                    // + 100 / 2 = 380.
                    maxSize =
                        maxShowCount * (itemSize + verticalSpace) + itemSize / coverPercent
                }
            }

            if (maxSize != null) {
                // The listener hears the size before the layout params change.
                sizeListener?.get()?.onMaxOrientationSize(maxSize)

                layoutParams.height = maxSize
                requestLayout()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }

    /**
     * Same steps as adjustMaxHeight, but the result is written to the width.
     */
    private fun adjustMaxWidth() {
        try {
            val layoutManager = layoutManager as LinearLayoutManager
            val orientation = layoutManager.orientation
            val isHorizontal = orientation == HORIZONTAL
            val itemCount = layoutManager.findLastVisibleItemPosition() -
                    layoutManager.findFirstVisibleItemPosition()
            val maxCount = maxShowCount - 1

            var maxSize: Int? = null

            if (itemCount > maxCount) {
                val coverPercent = if (isHorizontal) 4 else 2
                var verticalSpace = 0
                if (itemDecorationCount > 0) {
                    val itemDecoration = getItemDecorationAt(0)
                    if (itemDecoration is UCGridItemDecoration) {
                        if (isHorizontal) {
                            verticalSpace = itemDecoration.horizontalSpace
                        } else {
                            verticalSpace = itemDecoration.verticalSpace
                        }
                    }
                }

                val view =
                    layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition())
                val itemSize = getViewSize(view, isHorizontal)
                if (itemSize > 0) {
                    maxSize =
                        maxShowCount * (itemSize + verticalSpace) + itemSize / coverPercent
                }
            }

            if (maxSize != null) {
                sizeListener?.get()?.onMaxOrientationSize(maxSize)

                layoutParams.width = maxSize
                requestLayout()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }

    private fun getViewSize(view: View?, isHorizontal: Boolean): Int {
        var size = 0
        if (view != null) {
            size = if (isHorizontal) {
                view.width
            } else {
                view.height
            }
        }
        return size
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Deferred so that the first layout has placed children, which the visible-position and
        // item-size lookups need.
        post {
            // The view may have been detached before the posted task runs.
            if (!isAttachedToWindow) {
                return@post
            }

            if (maxShowCount <= 0) {
                return@post
            }

            if (layoutManager is LinearLayoutManager) {
                val isHorizontal = (layoutManager as LinearLayoutManager).orientation == HORIZONTAL
                if (isHorizontal) {
                    // MATCH_PARENT and WRAP_CONTENT are negative, so only an explicit pixel width,
                    // including one set by an earlier adjustment, stops the recalculation on later
                    // attaches.
                    if (layoutParams.width > 0) {
                        return@post
                    }
                    adjustMaxWidth()
                } else {
                    if (layoutParams.height > 0) {
                        return@post
                    }
                    adjustMaxHeight()
                }
            }
        }
    }


    fun setAdjustMaxOrientationSizeListener(listener: OnAdjustMaxOrientationSizeListener?) {
        // A null listener is wrapped as well, which clears any earlier one.
        sizeListener = WeakReference<OnAdjustMaxOrientationSizeListener?>(listener)
    }

}
