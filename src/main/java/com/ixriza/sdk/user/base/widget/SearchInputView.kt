/*
 * A search field with a clear button, inflated from its own layout, laid out horizontally and
 * centred vertically. The optional hint comes from the textHint attribute of the EmailInputView
 * styleable. The clear button is shown only while the field has both text and focus, which is
 * re-checked after each text change and each focus change. Both callbacks then pass the event on
 * to the afterTextChanged and focusChangeListener hooks inherited from BaseInputView.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R

class SearchInputView : BaseInputView {

    private val etSearch: EditText? by FindViewLazy(this, R.id.etSearch)
    private val ivClose: ImageView? by FindViewLazy(this, R.id.ivClose)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.uc_common_input_search, this)
        // Attributes are read through the EmailInputView styleable, so this view accepts the same
        // textHint attribute; the array is recycled even if reading fails.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmailInputView)
        var textHint = ""
        try {
            textHint = typedArray.getString(R.styleable.EmailInputView_textHint) ?: textHint
        } finally {
            typedArray.recycle()
        }
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        setEditText(etSearch)
        // Clearing also refocuses the field and opens the keyboard so the user can type again at
        // once.
        ivClose?.setOnClickListener {
            etSearch?.setText("")
            etSearch?.requestFocus()
            showSoftKeyword()
        }
        if (!TextUtils.isEmpty(textHint)) {
            etSearch?.hint = textHint
        }
    }

    private fun showSoftKeyword() {
        if (etSearch != null) {
            // Any failure to open the input method is ignored and the field simply stays focused.
            try {
                AppUtil.openInputMethod(etSearch)
            } catch (_: Exception) {
            }
        }
    }

    fun getText(): String {
        return etSearch?.text.toString()
    }

    override fun onAfterTextChanged(editable: Editable?) {
        if (!TextUtils.isEmpty(editable?.toString())) {
            // Without a field to ask about focus, non-empty text alone shows the button.
            if (etSearch == null) {
                ivClose?.visibility = VISIBLE
            } else {
                if (etSearch!!.hasFocus()) {
                    ivClose?.visibility = VISIBLE
                } else {
                    ivClose?.visibility = GONE
                }
            }
        } else {
            ivClose?.visibility = GONE
        }
        afterTextChanged?.onAfterTextChanged(editable?.toString())
    }

    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        // Hidden whenever focus leaves or the text is empty, mirroring the rule in
        // onAfterTextChanged.
        if (ivClose != null) {
            ivClose?.visibility =
                if (hasFocus && !TextUtils.isEmpty(etSearch?.text?.toString())) VISIBLE else GONE
        }
        focusChangeListener?.onFocusChange(v, hasFocus)
    }
}
