package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

/**
 * The resend button of a verification code: start() disables it and counts down the set seconds, showing
 * what the Action formats each second; when the count ends (or stop()) it is enabled again and Action.onFinish runs.
 */
class CountDownButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    interface Action {
        fun format(millisUntilFinished: Long): CharSequence
        fun onFinish()
    }

    private var countDownSecs = 60
    private var action: Action? = null
    private var timer: CountDownTimer? = null

    fun setCountDownSecs(secs: Int) {
        countDownSecs = secs
    }

    fun setAction(action: Action?) {
        this.action = action
    }

    fun start() {
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(countDownSecs * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                action?.let { text = it.format(millisUntilFinished) }
            }

            override fun onFinish() = finishCountDown()
        }.start()
    }

    fun stop() {
        timer?.cancel()
        finishCountDown()
    }

    private fun finishCountDown() {
        timer = null
        isEnabled = true
        action?.onFinish()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }
}
