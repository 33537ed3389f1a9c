/*
 * A verification-code input that pairs a text field with a CountDownButton for requesting a code.
 * Tapping the button runs the action given to setSendVerifyAction. start runs the countdown,
 * during which the button shows the remaining whole seconds in the disabled colour, and when it
 * finishes it shows the resend text in the normal colour. Text and focus callbacks from
 * BaseInputView drive a clear button that shows only while the field has focus and holds text, and
 * they are then forwarded to outside listeners.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.EditTextUtil

/**
 * 邮箱验证码，用于输入验证码和验证码发送逻辑
 */
class EmailVerifyCodeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseInputView(context, attrs, defStyleAttr) {

    private val btnCountDown: CountDownButton by FindViewLazy<CountDownButton>(this, R.id.btnCountDown)
    private val etVerifyCode: EditText by FindViewLazy<EditText>(this, R.id.etVerifyCode)
    private val ivClose: ImageView by FindViewLazy<ImageView>(this, R.id.ivClose)
    private val ll_vcode_bar: View by FindViewLazy<View>(this, R.id.ll_vcode_bar)
    private val resendText: String
    private val countDownTextColor = StringFog.decrypt("")

    /**
     * The default is 60. The setter pushes each new value into the button, and init pushes this
     * default because a property initializer does not call the setter.
     */
    var countDownSec: Int = 60
        set(value) {
            field = value
            btnCountDown.setCountDownSecs(value)
        }

    init {
        inflate(context, R.layout.uc_common_input_code, this)

        // This is read once at construction, so the resend label follows the resources in effect
        // at that time.
        resendText = resources.getString(R.string.sdk_resend_linkbutton)

        setEditText(etVerifyCode)
        btnCountDown?.setCountDownSecs(countDownSec)

        btnCountDown?.setAction(object : CountDownButton.Action {

            // The remaining milliseconds become whole seconds by integer division. For example,
            // 59,400 ms shows "59", and anything under 1,000 ms shows "0".
            override fun format(millisUntilFinished: Long): CharSequence {
                // The disabled colour is requested on every call. The helper below skips the
                // actual change when the colour already matches.
                setTextColor(R.color.uc_common_send_vcode_btn_disabled_font_color)
                return "${millisUntilFinished / 1000}"
            }

            override fun onFinish() {
                btnCountDown?.text = resendText
                setTextColor(R.color.uc_common_send_vcode_btn_font_color)
            }

        })
        // With no action set, the click does nothing here.
        btnCountDown?.setOnClickListener { sendVerifyCode?.invoke() }
        ivClose?.setOnClickListener {
            etVerifyCode.setText("")
        }

        etVerifyCode?.hint = resources.getString(R.string.sdk_uc_emailCode_inputbox)

        EditTextUtil.setAutoFill(etVerifyCode, View.IMPORTANT_FOR_AUTOFILL_NO)
    }

    override fun setBoxFrameResource(resId: Int) {
        ll_vcode_bar?.setBackgroundResource(resId)
    }

    override fun onAfterTextChanged(s: Editable?) {
        super.onAfterTextChanged(s)
        // This follows the same rule as on focus change: the clear button shows only with both
        // text and focus.
        ivClose?.visibility = if (TextUtils.isEmpty(s?.toString()) || !etVerifyCode.hasFocus()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }

    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        super.onFocusChanged(v, hasFocus)
        val visible = if (hasFocus) {
            // 有焦点
            if (TextUtils.isEmpty(etVerifyCode.text?.toString())) {
                // 内容为空
                View.GONE
            } else {
                // 内容不为空
                View.VISIBLE
            }
        } else {
            // 失去焦点 隐藏关闭按钮
            View.GONE
        }
        ivClose?.visibility = visible
        focusChangeListener?.onFocusChange(v, hasFocus)
    }

    /** The code as a property too (screens read it both ways). */
    val verifyCode: String
        @JvmName("verifyCode") get() = getVerifyCode()

    fun getVerifyCode(): String {
        // The result is never null. An empty field or a null Editable gives "".
        return etVerifyCode.text?.toString() ?: ""
    }

    /**
     * 更新发送按钮的颜色
     */
    private fun setTextColor(colorRes: Int) {
        val targetTextColor = resources.getColor(colorRes)
        // The resolved colour ints are compared, so repeated calls with the same colour leave the
        // button untouched.
        if (btnCountDown.currentTextColor != targetTextColor) {
            btnCountDown.setTextColor(targetTextColor)
        }
    }

    fun setEnable(enable: Boolean) {
        // Only the send button is enabled or disabled; the input field stays as it is.
        btnCountDown?.isEnabled = enable
    }

    //验证码发送点击事件的实现逻辑
    private var sendVerifyCode: (() -> Unit)? = null

    fun setSendVerifyAction(sendVerifyCode: (() -> Unit)?) {
        this.sendVerifyCode = sendVerifyCode
    }

    fun setSendText(sendText: String?) {
        btnCountDown?.text = sendText
    }

    /**
     * 重发倒数开始
     */
    fun start() {
        // The countdown runs for the seconds last passed in through countDownSec.
        btnCountDown?.start()
    }

    fun stop() {
        btnCountDown?.stop()
    }

}
