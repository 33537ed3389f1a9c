/*
 * Shows three linked wheels for year, month and day, covering a start date parsed from a
 * hyphen-separated string up to today. The whole range is built once into a tree of SparseArray
 * nodes keyed by year, then month, then day. Each wheel is filled from the branch picked by the
 * current selection. One scroll listener updates selectYear, selectMonth or selectDay when a wheel
 * stops, and refills the wheels below it. The selection starts at today and is read back through
 * birthDay as a compact string.
 */
package com.ixriza.sdk.user.base.widget.datepicker

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 一个年月日三级联动的日期选择器
 */
open class DateWheelPicker : ConstraintLayout {

    /**
     * Its output for the current time is split on hyphens into year, month and day, so the pattern
     * must yield exactly those three numeric fields in that order.
     */
    private val sdf = SimpleDateFormat(StringFog.decrypt(""), Locale.getDefault())

    /**
     * 布局容器
     */
    private val mRootView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.uc_date_picker_view, this)
    }

    private val datePickerYearPv: RecyclerWheelPicker by lazy {
        mRootView.findViewById<RecyclerWheelPicker>(R.id.datePickerYearPv)
    }

    private val datePickerMonthPv: RecyclerWheelPicker by lazy {
        mRootView.findViewById<RecyclerWheelPicker>(R.id.datePickerMonthPv)
    }

    private val datePickerDayPv: RecyclerWheelPicker by lazy {
        mRootView.findViewById<RecyclerWheelPicker>(R.id.datePickerDayPv)
    }

    /**
     * 形成对应的日期树形结构
     */
    private val date: SparseArray<Data> by lazy { parseData()
    }

    /**
     * 最小日期
     */
    private val startDate = StringFog.decrypt("").split("-".toRegex()).map { it.toInt() }

    /**
     * 最大日期
     */
    private val endDate: List<Int> = sdf.format(Date()).split("-".toRegex()).map { it.toInt() }

    /**
     * 选中的年份
     */
    private var selectYear = endDate[0]

    /**
     * 选中的月份
     */
    private var selectMonth = endDate[1]

    /**
     * 选中的日期
     */
    private var selectDay = endDate[2]

    /**
     * 起始年份
     */
    private val startYear = startDate[0]

    /**
     * All three wheels share this listener, and the tag set in initView decides which selection
     * field changes.
     */
    private val listener = object : RecyclerWheelPicker.OnWheelScrollListener {
        override fun onWheelScrollChanged(itemDayPickerView: RecyclerWheelPicker?, isScrolling: Boolean, itemPosition: Int, newItem: Data?) {
            if (!isScrolling) {
                val data = newItem?.data
                when (itemDayPickerView?.tag){
                    DateWheelPicker.YEAR_PV -> {
                        // A null item keeps the previous year; a new year swaps in its month
                        // branch and the day branch for the month still selected.
                        selectYear = (data?.toInt()) ?: selectYear
                        datePickerMonthPv.setData(date[selectYear].items)
                        datePickerDayPv.setData(date[selectYear].items?.get(selectMonth)?.items)
                    }
                    DateWheelPicker.MONTH_PV->{
                        selectMonth = (data?.toInt()) ?: selectMonth
                        datePickerDayPv.setData(date[selectYear].items?.get(selectMonth)?.items)
                    }
                    DateWheelPicker.DAY_PV->{
                        selectDay = (data?.toInt()) ?: selectDay
                    }
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    companion object {
        private const val YEAR_PV = 0
        private const val MONTH_PV = 1
        private const val DAY_PV = 2
    }

    /**
     * 根据日期的大小获取当月的最大日
     */
    private fun calcEndDay(year: Int, month: Int) = when {
        (year == endDate[0] && month == endDate[1]) -> endDate[2]
        (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) -> 31
        (month == 4 || month == 6 || month == 9 || month == 11) -> 30
        else -> {
            // Leap rule: year 1900 is divisible by 100 but not by 400, so February gets 28 days;
            // the current month was already cut at today's day above.
            when {
                //润年
                ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0) -> 29
                else -> 28
            }
        }
    }

    /**
     * 根据日期的大小获取当月的最大月
     */
    private fun calcEndMonth(year: Int) =
        if (year == endDate[0]) endDate[1] else 12

    /**
     * 初始化视图
     */
    private fun initView() {
        // Runs from every constructor after the field initializers, so endDate and startYear are
        // set before the lazy views are inflated and the date tree is built here.
        datePickerYearPv.apply {
            startIndex = startYear
            this.tag = DateWheelPicker.YEAR_PV
            // The year and day wheels get opposite horizontal offsets, with the signs flipped when
            // the layout is right-to-left.
            translationXCoefficient = if (IxriZaCore.isRTL()) -0.3F else 0.3F
            setOnWheelScrollListener(listener)
            setData(date)
            scrollTargetPositionToCenter()
        }
        datePickerMonthPv.apply {
            this.tag = DateWheelPicker.MONTH_PV
            setOnWheelScrollListener(listener)
            setData(date[selectYear].items)
            scrollTargetPositionToCenter()
        }
        datePickerDayPv.apply {
            translationXCoefficient = if (IxriZaCore.isRTL()) 0.2F else -0.2F
            this.tag = DateWheelPicker.DAY_PV
            setOnWheelScrollListener(listener)
            setData(date[selectYear].items?.get(selectMonth)?.items)
            scrollTargetPositionToCenter()
        }
    }

    /**
     * 将日期数据解析成树状结构便于滚轮联动
     */
    private fun parseData(): SparseArray<Data> {
        // Built eagerly for each year from startYear to the current year, with months
        // 1..calcEndMonth and days 1..calcEndDay, so the current year stops at today's month and
        // day; each node keeps its number as text, and its children are keyed by that number.
        val result = SparseArray<Data>()

        for (year in startYear .. endDate[0]) {
            val yearData = Data()
            yearData.data = year.toString()
            yearData.items = SparseArray()

            val endMonth: Int = calcEndMonth(year)
            for (month in 1..endMonth) {
                //获取月
                val monthData = Data()
                monthData.data = if (month < 10) "$month" else "$month"
                monthData.items = SparseArray()

                val endDay: Int = calcEndDay(year, month)
                for (day in 1..endDay) {
                    //写入日数据 再写入月 最后写入年
                    monthData.items?.put(day, Data().apply {
                        this.data = if (day < 10) "$day" else "$day"
                    })
                }
                yearData.items?.put(month, monthData)
            }
            result.put(year, yearData)
        }
        return result
    }

    /**
     * Pads single digits: 7 becomes "07", while 12 stays "12".
     */
    private fun appendZero(value: Int): String {
        return if (value < 10) {
            "0$value"
        } else {
            value.toString()
        }
    }

    /**
     * get 选择的日期
     */
    val birthDay: String
        get() {
            // The year is not padded, so with month 3 and day 7 the result is the year followed by
            // "0307".
            return "$selectYear${appendZero(selectMonth)}${appendZero(selectDay)}"
        }
}
