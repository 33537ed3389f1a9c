/*
 * Gives each grid cell equal space on all four sides.
 */
package com.ixriza.sdk.user.facebook

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spacing of spacingDp around each cell of a grid. */
class GridSpacingDecoration(context: Context, spacingDp: Int) : RecyclerView.ItemDecoration() {

    /**
     * Dp to pixels, truncated: 8 dp at density 2.75 gives 22 px; neighbouring cells each add it,
     * doubling the gap between them.
     */
    private val spacing = (spacingDp * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
