/*
 * Draws the picker's divider by filling the given divider rectangle with the supplied paint, with
 * no further styling.
 */
package com.ixriza.sdk.user.base.widget.datepicker

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * 默认的分割线
 */
class DefaultDecoration : IDecoration {
    override fun drawDecoration(recyclerWheelPicker: RecyclerWheelPicker, canvas: Canvas, dividerRect: Rect, paint: Paint) {
        canvas.drawRect(dividerRect, paint)
    }
}
