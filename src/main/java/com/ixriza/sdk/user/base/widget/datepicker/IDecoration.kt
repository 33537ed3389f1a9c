package com.ixriza.sdk.user.base.widget.datepicker

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/** Draws over a wheel around its centre (selected) row, given as dividerRect. */
interface IDecoration {
    fun drawDecoration(recyclerWheelPicker: RecyclerWheelPicker, canvas: Canvas, dividerRect: Rect, paint: Paint)
}
