/*
 * A password input built on BaseInputView. It inflates its own layout, hands the EditText to the
 * base class, and reacts to the base's text and focus callbacks so that the clear button shows
 * only while the field has focus and holds text. A checkbox switches masking, where checked means
 * masked, and setDefaultVisible keeps the box and the transformation in step. The optional pwdHint
 * attribute replaces the layout hint, copy and paste are turned off, and autofill is set through
 * an overridable hook that runs during construction.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ViewUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.EditTextUtil

/**
 * 邮箱密码输入框
 */
open class EmailPasswordView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseInputView(context, attrs, defStyleAttr) {

    /**
     * These are looked up by id on first access, so they can only be used after the layout has
     * been inflated into this view in init.
     */
    val etPwd: EditText by FindViewLazy<EditText>(this, R.id.etPwd)
    private val cbToggle: CheckBox by FindViewLazy<CheckBox>(this, R.id.cbToggle)
    private val ivClose: ImageView by FindViewLazy<ImageView>(this, R.id.ivClose)
    private val llRoot: View by FindViewLazy<View>(this, R.id.llRoot)

    init {
        inflate(context, R.layout.uc_common_input_pwd, this)
        var pwdTip = ""
        // recycle sits in finally so the TypedArray is released even if reading fails. A missing
        // attribute yields null, which becomes "" so the layout's own hint is kept.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.EmailPasswordView)
        try {
            pwdTip = ta.getString(R.styleable.EmailPasswordView_pwdHint) ?: ""
        } finally {
            ta.recycle()
        }

        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        setEditText(etPwd)

        // The field starts masked whatever the checkbox's initial state is. The two are only
        // brought in line when the box changes or setDefaultVisible runs.
        etPwd?.transformationMethod = PasswordTransformationMethod.getInstance()
        cbToggle?.setOnCheckedChangeListener { _, isChecked ->
            setPasswordMasked(isChecked)
        }
        ivClose?.visibility = View.GONE
        ivClose?.setOnClickListener {
            etPwd.setText("")
        }
        if (!TextUtils.isEmpty(pwdTip)) {
            etPwd?.hint = pwdTip
        }

        ViewUtil.disableCopyAndPaste(etPwd)
        // This is called from init, so an override runs before the subclass's own property
        // initializers and must not rely on them.
        importantForAutofill()
    }

    /**
     * 修改子类需要重写此方法
     */
    open fun importantForAutofill() {
        EditTextUtil.setAutoFill(etPwd, View.IMPORTANT_FOR_AUTOFILL_NO)
    }

    override fun setBoxFrameResource(resId: Int) {
        llRoot?.setBackgroundResource(resId)
    }

    override fun onAfterTextChanged(s: Editable?) {
        super.onAfterTextChanged(s)
        // The clear button needs both non-empty text and focus. For example, text set in code
        // while another field has focus keeps it hidden.
        if (TextUtils.isEmpty(s?.toString()) || !etPwd.hasFocus()) {
            // 内容为空或没有焦点时，隐藏清除按钮
            ivClose?.visibility = View.GONE
        } else {
            ivClose?.visibility = View.VISIBLE
        }
        // The outside listener gets the plain string, or null when the Editable is null.
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }

    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        super.onFocusChanged(v, hasFocus)
        var visible = View.GONE
        if (null != ivClose) {
            visible = if (hasFocus) {
                // 有焦点
                if (TextUtils.isEmpty(etPwd.text?.toString())) {
                    // 内容为空
                    View.GONE
                } else {
                    // 内容不为空
                    etPwd.setSelection(etPwd.text.toString().length)
                    View.VISIBLE
                }
            } else {
                // 失去焦点 隐藏关闭按钮
                View.GONE
            }
            ivClose?.visibility = visible
        }
        // The outside focus listener is told only after the clear button has been updated.
        focusChangeListener?.onFocusChange(v, hasFocus)
    }

    /**
     * 设置密码输入框默认密码是否可见
     *
     * @param defaultVisible 输入框密码是否可见
     */
    fun setDefaultVisible(defaultVisible: Boolean) {
        // Checked means masked, so passing true unchecks the box. setPasswordMasked is called
        // directly because the change listener does not fire when isChecked keeps its value.
        cbToggle.isChecked = !defaultVisible
        setPasswordMasked(cbToggle.isChecked)
    }

    /**
     * 设置是否显示开放明文密码开关
     *
     * @param visible 是否显示
     */
    fun setToggleVisible(visible: Boolean) {
        cbToggle?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun getPassword(): String? {
        return etPwd.text?.toString()
    }

    /** The password as a property too (screens read it both ways). */
    var password: String?
        @JvmName("password") get() = getPassword()
        /**
         * Both accessors delegate to the functions below, so assigning the property also goes
         * through changeBoxFrameResource.
         */
        @JvmName("password") set(value) = setPassword(value)

    fun setPassword(pwd: String?) {
        etPwd.setText(pwd)
        // After the text changes, this passes the current focus state to the base class's frame
        // logic.
        changeBoxFrameResource(etPwd.hasFocus())
    }

    fun setTextHint(hint: String?) {
        etPwd?.hint = hint
    }

    /**
     * 设置密码显示方式，true:密码隐藏，false:密码明文显示
     */
    private fun setPasswordMasked(masked: Boolean) {
        if (masked) {
            etPwd?.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            etPwd?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Changing the transformation method can move the cursor, so it is put back after the last
        // character.
        if (null != etPwd.text) {
            etPwd.setSelection(etPwd.text.toString().length)
        }
    }

    fun setEditTextKeyListener(listener: View.OnKeyListener?) {
        etPwd?.setOnKeyListener(listener)
    }

    fun setEditTextRequestFocus(): Boolean? {
        return etPwd?.requestFocus()
    }
}
