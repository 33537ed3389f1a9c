package com.ixriza.sdk.user.base.widget.datepicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A vertical wheel of entries: the row at the centre is the selected one. Scrolling snaps a row to the centre and
 * tells the OnWheelScrollListener (isScrolling false once it has settled). Rows away from the centre fade and
 * shift sideways by translationXCoefficient times their width, scaled by their distance from the centre.
 */
class RecyclerWheelPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface OnWheelScrollListener {
        fun onWheelScrollChanged(itemDayPickerView: RecyclerWheelPicker?, isScrolling: Boolean, itemPosition: Int, newItem: Data?)
    }

    /** The key of the first entry (a year wheel starts at its first year; month and day wheels at 1). */
    var startIndex: Int = 1
    var translationXCoefficient: Float = 0f
    var decoration: IDecoration? = DefaultDecoration()

    private val itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
    private val snapHelper = LinearSnapHelper()
    private val dividerPaint = Paint().apply { color = Color.LTGRAY; style = Paint.Style.STROKE; strokeWidth = 2f }
    private val dividerRect = Rect()
    private var items: SparseArray<Data>? = null
    private var selectedPosition = -1
    private var wheelScrollListener: OnWheelScrollListener? = null

    init {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        clipToPadding = false
        snapHelper.attachToRecyclerView(this)
        adapter = WheelAdapter()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) {
                    snapHelper.findSnapView(layoutManager)?.let { selectedPosition = getChildAdapterPosition(it) }
                }
                notifyListener(newState != SCROLL_STATE_IDLE)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = styleRows()
        })
    }

    fun setOnWheelScrollListener(listener: OnWheelScrollListener?) {
        wheelScrollListener = listener
    }

    /** Shows the entries in key order; the selected row stays where it was (the last row at first), within range. */
    fun setData(data: SparseArray<Data>?) {
        items = data
        val size = data?.size() ?: 0
        selectedPosition = if (selectedPosition < 0) size - 1 else selectedPosition.coerceAtMost(size - 1)
        adapter?.notifyDataSetChanged()
    }

    /** Scrolls the selected row to the centre and reports it. */
    fun scrollTargetPositionToCenter() {
        if (selectedPosition < 0) return
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(selectedPosition, 0)
        post { styleRows() }
        notifyListener(false)
    }

    private fun notifyListener(isScrolling: Boolean) {
        val data = items ?: return
        if (selectedPosition !in 0 until data.size()) return
        wheelScrollListener?.onWheelScrollChanged(this, isScrolling, selectedPosition, data.valueAt(selectedPosition))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val pad = ((h - itemHeight) / 2).coerceAtLeast(0)
        setPadding(paddingLeft, pad, paddingRight, pad)
        dividerRect.set(0, pad, w, pad + itemHeight)
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        decoration?.drawDecoration(this, canvas, dividerRect, dividerPaint)
    }

    private fun styleRows() {
        val centre = height / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val distance = ((child.top + child.bottom) / 2f - centre) / height.coerceAtLeast(1)
            child.alpha = 1f - abs(distance).coerceAtMost(0.8f)
            child.translationX = translationXCoefficient * child.width * distance * distance
        }
    }

    private inner class WheelAdapter : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val row = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                gravity = Gravity.CENTER
            }
            return object : ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            (holder.itemView as TextView).text = items?.valueAt(position)?.data
        }

        override fun getItemCount(): Int = items?.size() ?: 0
    }

}
