/*
 * Wraps an EditText that the subclass passes to setEditText, and routes that field's text, focus
 * and IME-action events to overridable hooks. The underline drawable follows the field's state:
 * orange while focused, grey otherwise, and red after setTextRuleError until the next edit. On the
 * keyboard, Done clicks an enabled bound SendButton, Next moves focus to nextFocusView, and Search
 * notifies a listener. Keyboard auto-scroll is tied to a scroll container and a target view, both
 * held weakly. It is registered on attach and removed on detach.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.keyboardmonitor.registerAutoScroll
import com.ixriza.sdk.user.base.keyboardmonitor.resetByDetach
import com.ixriza.sdk.user.base.keyboardmonitor.unRegisterAutoScroll
import java.lang.ref.WeakReference

/**
 * 内部封装了一个EditText，以增加文本改变的文字格式化显示
 */
abstract class BaseInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setEditText runs. Every use goes through ?., so the IME setters and the error
     * underline do nothing before that call.
     */
    private var innerEditText: EditText? = null
    private var actionButton: SendButton? = null
    @get:JvmName("textWatcher")
    protected val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            onBeforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this@BaseInputView.onTextChanged(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable?) {
            this@BaseInputView.onAfterTextChanged(s)
        }
    }

    /**
     * Set by setTextRuleError and cleared by every text change, so a red underline lasts only
     * until the user edits the text again.
     */
    private var isErrorFormatted: Boolean = false
    @get:JvmName("focusChangeListener") @set:JvmName("focusChangeListener")
    protected var focusChangeListener: EditTextFocusChangeListener? = null
    @get:JvmName("afterTextChanged") @set:JvmName("afterTextChanged")
    protected var afterTextChanged: EditTextAfterTextChanged? = null

    private var imeActionListener: EditTextImeActionListener? = null
    @get:JvmName("textFocusChangeListener")
    protected val textFocusChangeListener: OnFocusChangeListener = object : OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            this@BaseInputView.onFocusChanged(v, hasFocus)
        }
    }
    private var nextFocusView: View? = null
    /**
     * Filled either by setAutoScrollConfig or by the defaults in onAttachedToWindow, and read only
     * after one of those has run.
     */
    private lateinit var scrollView: WeakReference<View>
    private lateinit var lastVisibleViewOpenedKeyboard: WeakReference<View>

    /**
     * Returns early if either referent has been collected. Otherwise it removes any earlier
     * registration on the EditText and then registers again with the current scroll view and
     * target.
     */
    private fun updateAutoScroll() {
        val scrollView = scrollView
        if (scrollView.get() == null) return
        val lastVisibleViewOpenedKeyboard = lastVisibleViewOpenedKeyboard
        if (lastVisibleViewOpenedKeyboard.get() == null) return
        innerEditText?.unRegisterAutoScroll()
        innerEditText
            ?.registerAutoScroll(scrollView.get()!!, lastVisibleViewOpenedKeyboard.get()!!)
    }

    open fun onBeforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //do nothing
    }

    open fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //do nothing
    }

    /**
     * Any edit drops the error state and redraws the underline from focus alone. With no EditText,
     * hasFocus is null, which gives the grey underline.
     */
    open fun onAfterTextChanged(s: Editable?) {
        isErrorFormatted = false
        changeBoxFrameResource(innerEditText?.hasFocus())
    }

    /**
     * Empty hook: subclasses that own a frame view apply the drawable chosen by
     * changeBoxFrameResource.
     */
    open fun setBoxFrameResource(resId: Int) {

    }

    fun changeBoxFrameResource(hasFocus: Boolean?) {
        if (hasFocus == true) {
            setBoxFrameResource(R.drawable.uc_common_input_underline_orange)
        } else {
            setBoxFrameResource(R.drawable.uc_common_input_underline_grey)
        }
    }

    open fun onFocusChanged(v: View, hasFocus: Boolean) {
        changeBoxFrameResource(hasFocus)
    }

    fun setErrorFormatted(errorFormatted: Boolean) {
        isErrorFormatted = errorFormatted
    }

    /**
     * The red underline is applied 80 ms later and only if the flag is still set. An edit within
     * that window clears the flag, so the red drawable is not applied. Nothing is posted when no
     * EditText has been set.
     */
    fun setTextRuleError() {
        isErrorFormatted = true
        innerEditText?.postDelayed({
            if (isErrorFormatted) {
                setBoxFrameResource(R.drawable.uc_common_input_underline_red)
            }
        }, 80)

    }

    /**
     * 设置EdiText的具体实现
     */
    fun setEditText(editText: EditText?) {
        // Replaces the field's focus listener and editor-action listener with this view's own, so
        // the focus hooks and IME handling below only work on a field set through here.
        innerEditText = editText
        innerEditText?.addTextChangedListener(textWatcher)
        innerEditText?.onFocusChangeListener = textFocusChangeListener
        innerEditText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the IME action. Returning false lets the platform run
                // its default handling.
                return when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        onEditorActionSearch(v, actionId, event)
                    }
                    EditorInfo.IME_ACTION_DONE -> {
                        onEditorActionDone(v, actionId, event)
                    }
                    EditorInfo.IME_ACTION_NEXT -> {
                        // The action is consumed only when a next view is configured. Otherwise
                        // false leaves the move to the platform's default next-focus search.
                        if (nextFocusView != null) {
                            nextFocusView?.requestFocus()
                            return true
                        }
                        false
                    }
                    else -> false
                }
            }
        })
    }

    /**
     * Notifies the listener, then clicks the bound button only if it is enabled. It still returns
     * false, so the platform's default Done handling, such as closing the keyboard, also runs.
     */
    open fun onEditorActionDone(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        imeActionListener?.onEditorAction()
        if (actionButton != null && (actionButton as SendButton).isEnabled) {
            actionButton?.performClick()
        }
        return false
    }

    open fun onEditorActionSearch(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        imeActionListener?.onEditorAction()
        return true
    }

    fun setImeActionSearch(listener: EditTextImeActionListener? = null) {
        // NO_EXTRACT_UI keeps the IME from switching to its full-screen extract editor, for
        // example in landscape.
        innerEditText?.imeOptions = EditorInfo.IME_ACTION_SEARCH
                .or(EditorInfo.IME_FLAG_NO_EXTRACT_UI)
        imeActionListener = listener
    }

    fun setImeActionNone() {
        innerEditText?.imeOptions = EditorInfo.IME_ACTION_NONE
                .or(EditorInfo.IME_FLAG_NO_EXTRACT_UI)
    }

    /**
     * 设置输入法回车文字
     */
    fun setImeActionDone(listener: EditTextImeActionListener? = null) {
        innerEditText?.imeOptions = EditorInfo.IME_ACTION_DONE
                .or(EditorInfo.IME_FLAG_NO_EXTRACT_UI)
        imeActionListener = listener
    }

    /**
     * 设置输入法回车功能进行绑定按钮点击处理
     */
    fun setImeActionDoneAndRelatedButton(button: SendButton?) {
        // Binds the button that onEditorActionDone clicks, and leaves any earlier
        // imeActionListener in place.
        innerEditText?.imeOptions = EditorInfo.IME_ACTION_DONE
                .or(EditorInfo.IME_FLAG_NO_EXTRACT_UI)
        actionButton = button
    }

    fun setImeActionNext() {
        innerEditText?.imeOptions = EditorInfo.IME_ACTION_NEXT
                .or(EditorInfo.IME_FLAG_NO_EXTRACT_UI)
    }

    fun getEditText(): EditText? {
        return innerEditText
    }

    /** The inner EditText as a property (callers read and set it both ways). */
    var editText: EditText?
        @JvmName("editText") get() = innerEditText
        /**
         * Assigning the property goes through setEditText, so listeners are attached just as with
         * a direct call.
         */
        @JvmName("editText") set(value) = setEditText(value)

    fun setNextFocusEditText(editText: EditText?) {
        nextFocusView = editText
    }

    fun setNextFocusView(view: View?) {
        nextFocusView = view
    }

    fun isErrorFormatted() = isErrorFormatted

    fun getAfterTextChanged(): EditTextAfterTextChanged? {
        return afterTextChanged
    }

    fun setEditTextAfterTextChanged(listener: EditTextAfterTextChanged?) {
        afterTextChanged = listener
    }

    fun getFocusChangeListener(): EditTextFocusChangeListener? {
        return focusChangeListener
    }

    fun setEditTextFocusChangeListener(listener: EditTextFocusChangeListener?) {
        focusChangeListener = listener
    }

    fun getTextWatcher(): TextWatcher {
        return textWatcher
    }

    fun getTextFocusChangeListener(): OnFocusChangeListener {
        return textFocusChangeListener
    }

    fun getNextFocusView(): View? {
        return nextFocusView
    }

    fun setAfterTextChanged(listener: EditTextAfterTextChanged?) {
        afterTextChanged = listener
    }

    fun setFocusChangeListener(listener: EditTextFocusChangeListener?) {
        focusChangeListener = listener
    }

    /**
     * The default scroll view is the parent cast to View, so calling this without arguments
     * requires the view to already have a parent.
     */
    fun setAutoScrollConfig(scrollView: View = parent as View, targetView: View? = innerEditText) {
        this.scrollView = WeakReference(scrollView)
        lastVisibleViewOpenedKeyboard = WeakReference(targetView)
        updateAutoScroll()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Defaults are filled only when nothing was configured, so a setAutoScrollConfig made
        // before attach, or on an earlier attach, is kept.
        if (!::scrollView.isInitialized && !::lastVisibleViewOpenedKeyboard.isInitialized) {
            scrollView = WeakReference(parent as View)
            lastVisibleViewOpenedKeyboard = WeakReference(innerEditText)
        }
        updateAutoScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the keyboard auto-scroll on detach. onAttachedToWindow registers it again if the
        // view is reattached.
        innerEditText?.resetByDetach()?.unRegisterAutoScroll()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Also applies the visibility to the inner EditText, so hiding the wrapper hides the
        // field.
        innerEditText?.visibility = visibility
    }

    interface EditTextAfterTextChanged {
        fun onAfterTextChanged(s: String?)
    }

    interface EditTextFocusChangeListener {
        fun onFocusChange(v: View, hasFocus: Boolean)
    }

    interface EditTextImeActionListener {
        fun onEditorAction()
    }
}
