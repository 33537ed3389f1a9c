/*
 * Spacing for a grid of totalCount items: each item gets a horizontal gap on one side and a bottom
 * gap unless it is in the last row. The side alternates by even or odd adapter position and is
 * mirrored in right-to-left layouts.
 */
package com.ixriza.sdk.user.base.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.core.IxriZaCore

class UCGridItemDecoration(
    val horizontalSpace: Int,
    val verticalSpace: Int,
    private val spanCount: Int,
    totalCount: Int
) : RecyclerView.ItemDecoration() {
    /**
     * Ceiling division, e.g. 7 items with spanCount 2 give 4 rows.
     */
    private val totalRow: Int = if (totalCount % spanCount != 0) totalCount / spanCount + 1
    else totalCount / spanCount

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val pos = position + 1
        // One-based row of this item: position 6 gives pos 7 and row 4, the last row of 7 items,
        // so its bottom gap is 0.
        val lastPosSpaceCount = if (pos % spanCount != 0) pos / spanCount + 1
        else pos / spanCount
        val vertical: Int = if (lastPosSpaceCount != totalRow)
            verticalSpace else 0

        // Rect values are set as left, top, right, bottom; in RTL even positions get the left gap,
        // while in LTR they get the right gap.
        if (IxriZaCore.isRTL()) {
            if (position % 2 == 0)
                outRect[horizontalSpace, 0, 0] = vertical
            else
                outRect[0, 0, horizontalSpace] = vertical
        } else {
            if (position % 2 == 0)
                outRect[0, 0, horizontalSpace] = vertical
            else
                outRect[horizontalSpace, 0, 0] = vertical
        }
    }
}
