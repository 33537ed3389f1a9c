package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView

/**
 * A screen's submit button. It is enabled only while every related input holds text; start() marks a request
 * as sent (the button stays disabled until stop()), stop() ends it.
 */
class SendButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    private val relatedEditTexts = mutableListOf<EditText>()
    private var sending = false

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = updateEnabled()
    }

    fun addRelatedEditText(editText: EditText?) {
        if (editText == null || relatedEditTexts.contains(editText)) return
        relatedEditTexts.add(editText)
        editText.addTextChangedListener(watcher)
        updateEnabled()
    }

    fun start() {
        sending = true
        isEnabled = false
    }

    fun stop() {
        sending = false
        updateEnabled()
    }

    private fun updateEnabled() {
        isEnabled = !sending && relatedEditTexts.all { !it.text.isNullOrEmpty() }
    }
}
