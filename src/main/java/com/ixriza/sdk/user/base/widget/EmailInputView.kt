/*
 * An email input row built on BaseInputView that shows a clear button while the field is focused
 * and holds text, and an arrow that opens a drop-down of cached accounts. Only accounts whose
 * names pass email validation are listed. The cached list is re-read and filtered on every access
 * to emailList, so the arrow, the popup data and the lookup methods all see the cache as it is
 * now. Picking a popup item fills the field, notifies the EmailSelectedListener and clears focus.
 * Dismissing the popup resets the arrow and the frame. The popup is built lazily on first use,
 * including from onSizeChanged.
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
import com.ixriza.sdk.component.ComponentManager
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.ui.ItemClickListener

/**
 *
 * 右侧支持箭头和×号同时显示

 */
public open class EmailInputView : BaseInputView {

    /**
     * Callback fired when the user picks an entry from the drop-down, before the field is filled
     * with its name.
     */
    public interface EmailSelectedListener {

        public fun onEmailSelected(userInfo: UserListInfo)
    }

    private var listener: EmailSelectedListener? = null

    public val etEmail: EditText by FindViewLazy<EditText>(this, R.id.etEmail)

    private val ivArrow: ImageView? by FindViewLazy<ImageView>(this, R.id.ivArrow)

    private val ivClose: ImageView? by FindViewLazy<ImageView>(this, R.id.ivClose)

    private val llRoot: View? by FindViewLazy<View>(this, R.id.llRoot)

    /**
     * Resolved once, on first access; if it yields null, emailList is always empty.
     */
    private val emailCacheService by lazy { ComponentManager.findComponent(UserLoginCacheManager::class.java) }

    /**
     * Recomputed on each read: entries whose name fails StringUtil.isEmailValid are dropped, and a
     * null service gives an empty list.
     */
    private val emailList: List<UserListInfo>
        get() = (emailCacheService?.cachedUserList ?: emptyList()).filter { StringUtil.isEmailValid(it.name) }

    /**
     * The popup receives a mutable copy of the list as it is at creation; each later open
     * refreshes it through updateData.
     */
    private val emailListPopupWindow: EmailListPopupWindow by lazy {
        val windowListPopupWindow = EmailListPopupWindow(
                context,
                this,
                emailList.toMutableList(),
                object : ItemClickListener<UserListInfo> {
                    override fun onItemClicked(position: Int, data: UserListInfo) {
                        if (listener != null) {
                            listener?.onEmailSelected(data)
                        }
                        etEmail.setText(data.name)
                        etEmail.clearFocus()
                        // Focus was just cleared, so this normally passes false and restores the
                        // unfocused frame.
                        changeBoxFrameResource(etEmail.hasFocus())
                    }
                }
        ) {
            // Trailing lambda handed to the popup: it closes the popup and hides the arrow.
            dismiss()
            ivArrow?.visibility = View.GONE
        }
        // On dismiss the arrow is deselected at once but re-enabled only after 100 ms, so a touch
        // that dismisses the popup by landing on the arrow does not immediately count as a new
        // click.
        windowListPopupWindow.setOnDismissListener {
            ivArrow?.isSelected = false
            changeBoxFrameResource(false)
            ivArrow?.postDelayed({ ivArrow?.isEnabled = true }, 100)
        }
        windowListPopupWindow
    }

    public constructor(context: Context) : this(context, null)

    public constructor(context: Context, attrs: AttributeSet?) : this(
            context,
            attrs,
            0
    )

    public constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        // The lazily found views resolve against these inflated children, so they must not be
        // touched before this call.
        inflate(context, R.layout.uc_common_input_email_view, this)

        val obtainStyledAttributes =
                context.obtainStyledAttributes(attrs, R.styleable.EmailInputView)
        // The finally block recycles the TypedArray even if reading the hint throws.
        val textHint: String? = try {
            obtainStyledAttributes.getString(R.styleable.EmailInputView_textHint)
        } finally {
            obtainStyledAttributes.recycle()
        }

        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        editText = etEmail

        ivClose?.setOnClickListener { etEmail.setText("") }
        // The arrow starts visible only if at least one valid email is cached when the view is
        // constructed.
        if (emailList.isEmpty()) {
            ivArrow?.visibility = View.GONE
        } else {
            ivArrow?.visibility = View.VISIBLE
        }

        // Toggle. If not selected, the click hides the keyboard, refreshes and shows the popup
        // offset below this view, highlights the frame, disables the arrow and sets it selected.
        // If already selected, the click only flips it back. The dismiss listener also resets
        // selection, so the next tap opens the popup again.
        ivArrow?.setOnClickListener { button ->
            if (!button.isSelected) {
                hideSoftKeyword()
                val dimension =
                        resources.getDimension(R.dimen.uc_login_dialog_account_popup_offset_y)
                emailListPopupWindow.updateData(emailList)
                emailListPopupWindow.showAsDropDown(this, 0, dimension.toInt())
                changeBoxFrameResource(true)
                button.isEnabled = false
            }

            button.isSelected = !button.isSelected
        }
        if (!TextUtils.isEmpty(textHint)) {
            etEmail.hint = textHint
        }

        importantForAutofill()
    }

    /**
     * Any exception from closing the input method is swallowed.
     */
    private fun hideSoftKeyword() {
        try {
            AppUtil.closeInputMethod(etEmail)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Called at the end of the constructor, so an override runs before a subclass's own property
     * initialisers.
     */
    public open fun importantForAutofill() {
        EditTextUtil.setAutoFill(etEmail, 2)
    }

    override fun onAfterTextChanged(s: Editable?) {
        super.onAfterTextChanged(s)
        // The clear button shows only when the text is non-empty and the field has focus.
        if (!TextUtils.isEmpty(s?.toString()) && etEmail.hasFocus()) {
            ivClose?.visibility = View.VISIBLE
        } else {
            ivClose?.visibility = View.GONE
        }
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }

    /**
     * Applies the same rule as on text change: the clear button shows only when gaining focus with
     * text present.
     */
    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        super.onFocusChanged(v, hasFocus)
        val length = if (hasFocus) {
            etEmail.text?.toString()?.isNotEmpty() ?: false
        } else {
            false
        }
        ivClose?.visibility = if (length) {
            View.VISIBLE
        } else {
            View.GONE
        }

        focusChangeListener?.onFocusChange(v, hasFocus)
    }

    /**
     * The frame background goes on llRoot, not on this view.
     */
    override fun setBoxFrameResource(resId: Int) {
        llRoot?.setBackgroundResource(resId)
    }

    /**
     * Disabling clears the hint and hides the arrow. Re-enabling restores neither; it only
     * restores the watcher and the focus listener.
     */
    public fun setCanEditable(canEditable: Boolean) {
        etEmail.isEnabled = canEditable
        if (canEditable) {
            ivClose?.visibility = if (etEmail.text.toString().isNotEmpty() && etEmail.hasFocus()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Removing first means textWatcher is never registered twice when this is called
            // repeatedly with true.
            etEmail.removeTextChangedListener(textWatcher)
            etEmail.addTextChangedListener(textWatcher)
            etEmail.onFocusChangeListener = textFocusChangeListener
        } else {
            ivClose?.visibility = View.GONE
            etEmail.hint = ""
            etEmail.removeTextChangedListener(textWatcher)
            etEmail.onFocusChangeListener = null
            ivArrow?.visibility = View.GONE
        }
    }

    public fun setEmail(email: String?) {
        etEmail.setText(email)
    }

    public fun setEmailSelectedListener(listener: EmailSelectedListener?) {
        this.listener = listener
    }

    /**
     * Trimmed text, or "" when the editable is null.
     */
    public val email: String
        get() = etEmail.text?.toString()?.trim() ?: ""

    /**
     * Forces creation of the popup if it has not been built yet.
     */
    public fun setShowPopupListMaxCount(count: Float) {
        emailListPopupWindow.showMaxCount = count
    }

    /**
     * Returns null for an empty account. With no encryptMobile it matches on name alone; otherwise
     * name and encryptMobile must both match. The first match in cache order wins.
     */
    public fun findUserInfo(account: String?, encryptMobile: String?): UserListInfo? {
        if (account.isNullOrEmpty()) return null
        val emailList = emailList
        if (emailList.isEmpty()) return null
        return emailList.find {
            if (encryptMobile.isNullOrEmpty()) {
                TextUtils.equals(it.name, account)
            } else {
                TextUtils.equals(it.name, account) && TextUtils.equals(it.encryptMobile, encryptMobile)
            }
        }
    }

    public fun findUserInfoById(userId: String?): UserListInfo? {
        if (userId.isNullOrEmpty()) return null
        return emailList.find { TextUtils.equals(it.userid, userId) }
    }

    /**
     * Takes the first entry of the filtered cache, fills the field with its name, clears focus and
     * returns it. Returns null when nothing is cached.
     */
    public fun selectedLastLoginUserInfo(): UserListInfo? {
        if (emailList.isNotEmpty()) {
            return emailList.first().apply {
                etEmail.setText(name)
                etEmail.clearFocus()
            }
        }
        return null
    }

    /**
     * Clears the selection listener and every callback set through the base class.
     */
    public fun reSet() {
        setEmailSelectedListener(null)
        setEditTextAfterTextChanged(null)
        setNextFocusEditText(null)
        setImeActionDoneAndRelatedButton(null)
        setEditTextFocusChangeListener(null)
    }

    public fun dismiss() {
        emailListPopupWindow.dismiss()
    }

    /**
     * Stored only; the arrow's visibility is set directly from the list and the argument.
     */
    private var showExpand = true
    public fun toggleExpand(visible: Boolean) {
        showExpand = visible
        ivArrow?.visibility = if (emailList.isNotEmpty() && visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Keeps the popup as wide as this view. Reading the property here creates the popup on the
     * first layout.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        emailListPopupWindow.width = w
    }
}
