/*
 * A horizontal input row that pairs a country area-code picker (flag icon plus code text) with a
 * mobile-number field, and can show a dropdown of cached accounts that have a mobile number. The
 * constructor inflates the layout, reads the hint attribute and wires the close, area and arrow
 * clicks. Tapping the arrow opens a lazily built popup. Picking an entry fills the field and
 * notifies the selected listener, and closing the popup resets the arrow. Text and focus callbacks
 * from BaseInputView decide whether the clear button shows, and setCanEditable switches between an
 * editable row and a read-only row.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.ui.ItemClickListener

open class AreaMobileInputView: BaseInputView {

    /**
     * Declared non-null, so code uses it without null checks, while every other view below is
     * nullable and each use goes through a safe call.
     */
    val etMobile: EditText by FindViewLazy(this, R.id.etMobile)
    internal val ivArrow: ImageView? by FindViewLazy(this, R.id.ivArrow)
    private val ivClose: ImageView? by FindViewLazy(this, R.id.ivClose)
    private val layoutArea: LinearLayout? by FindViewLazy(this, R.id.layoutArea)
    private val llRoot: View? by FindViewLazy(this, R.id.llRoot)
    private val tv_area: TextView? by FindViewLazy(this, R.id.tv_area)
    private val ivAreaIcon: ImageView? by FindViewLazy(this, R.id.ivAreaIcon)
    private val ivAreaArrow: ImageView? by FindViewLazy(this, R.id.ivAreaArrow)
    private val vDivider: TextView? by FindViewLazy(this, R.id.vDivider)

    var country: CountryMobileAreaCodeInfo? = null
        /**
         * The setter also pushes the area code and icon into the views, so assigning null passes
         * null to both.
         */
        @JvmName("country") set(value) {
            field = value
            setAreaCode(value?.areaCode)
            setAreaIcon(value?.icon)
        }

    private var countryClickListener: (() -> Unit)? = null

    private val emailCacheService: UserLoginCacheManager? by lazy {
        UserLoginCacheManager()
    }

    // Cached accounts that have a mobile number
    private val emailList: List<UserListInfo>
        get() {
            // Each read builds a fresh filtered list from the cache, so callers see the cache as
            // it is at that moment, or an empty list when the service or its list is null.
            return emailCacheService?.cachedUserList?.filter { !it.mobile.isNullOrEmpty() } ?: emptyList()
        }

    internal var listener: EmailInputView.EmailSelectedListener? = null

    /**
     * Built on first access, which onSizeChanged also triggers at first layout; the list passed
     * here is only a snapshot, so the arrow click calls updateData before showing.
     */
    private val emailListPopupWindow: EmailListPopupWindow by lazy {
        EmailListPopupWindow(
            context,
            this,
            emailList.toMutableList(),
            object : ItemClickListener<UserListInfo> {
                // Notifies the listener before setting the text, so the listener runs before
                // onAfterTextChanged fires for the new number; focus is then cleared and the frame
                // redrawn with the now unfocused state.
                override fun onItemClicked(position: Int, info: UserListInfo) {
                    listener?.onEmailSelected(info)
                    etMobile.setText(info.mobile)
                    etMobile.clearFocus()
                    changeBoxFrameResource(etMobile.hasFocus())
                }
            },
            {
                // After this callback the arrow stays hidden until toggleExpand makes it visible
                // again.
                dismiss()
                ivArrow?.visibility = View.GONE
            }
        ).also {
            // The arrow is disabled while the popup is open and re-enabled 100 ms after dismissal,
            // so taps on it during that gap are ignored.
            it.setOnDismissListener {
                ivArrow?.isSelected = false
                changeBoxFrameResource(false)
                ivArrow?.postDelayed({ ivArrow?.isEnabled = true }, 100)
            }
            it.isMobile = true
        }
    }

    private var showExpand: Boolean = false

    fun dismiss() {
        emailListPopupWindow.dismiss()
    }

    /**
     * Searches only accounts that have a mobile number and returns the first whose userid equals
     * the given id; a null or empty id, or an empty cache, gives null.
     */
    fun findUserInfoById(userId: String?): UserListInfo? {
        if (userId.isNullOrEmpty()) {
            return null
        }
        val data = emailList
        if (data.isNullOrEmpty()) {
            return null
        }
        return data.find {
            TextUtils.equals(it.userid, userId)
        }
    }

    fun setMobile(mobile: String?) {
        this.etMobile.setText(mobile)
    }
    /**
     * Surrounding spaces are removed, and a null text gives an empty string.
     */
    fun getMobile(): String = this.etMobile.text?.toString()?.trim() ?: ""

    /**
     * Returns whatever the area text view shows, which is the last value set through country,
     * setCountry or setAreaCode.
     */
    fun getAreaCode(): String = this.tv_area?.text?.toString() ?: ""

    // The screens use both call forms: setCountry(info) and mobile/areaCode as properties.
    fun setCountry(info: CountryMobileAreaCodeInfo?) {
        country = info
    }

    /**
     * The JvmName accessors let Java callers use mobile() and mobile(String) next to getMobile and
     * setMobile.
     */
    var mobile: String
        @JvmName("mobile") get() = getMobile()
        @JvmName("mobile") set(value) = setMobile(value)

    var areaCode: String
        @JvmName("areaCode") get() = getAreaCode()
        @JvmName("areaCode") set(value) = setAreaCode(value)

    private fun hideSoftKeyword() {
        // Any exception from closing the keyboard is swallowed so the click handlers still go on.
        try {
            AppUtil.closeInputMethod(etMobile)
        } catch (e: Exception) {
        }
    }

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout must be inflated before any lazily found view field is read.
        View.inflate(context, R.layout.uc_common_input_area_mobile_view, this)
        var mobileHint = ""
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MobileInputView)
        try {
            mobileHint = ta.getString(R.styleable.MobileInputView_mobileHint) ?: ""
        } finally {
            // Recycled in finally, so the typed array is released even if reading the hint throws.
            ta.recycle()
        }
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        setEditText(etMobile)
        ivClose?.setOnClickListener {
            etMobile.setText("")
        }

        layoutArea?.setOnClickListener {
            hideSoftKeyword()
            countryClickListener?.invoke()
        }
        if (!TextUtils.isEmpty(mobileHint)) {
            this.etMobile?.hint = mobileHint
        }
        // The arrow starts visible only when the cache already holds at least one account with a
        // mobile number.
        if (emailList.isNullOrEmpty()) {
            ivArrow?.visibility = View.GONE
        } else {
            ivArrow?.visibility = View.VISIBLE
        }
        // First tap: not selected, so the popup opens below this view at the dimension offset with
        // fresh data, the arrow is disabled and then marked selected. The dismiss listener later
        // clears the selection and re-enables the arrow.
        ivArrow?.setOnClickListener { v ->
            if (!v.isSelected) {
                hideSoftKeyword()
                val location = IntArray(2)
                getLocationOnScreen(location)
                val offY = resources.getDimension(com.ixriza.sdk.user.base.R.dimen.uc_login_dialog_account_popup_offset_y).toInt()
                emailListPopupWindow.updateData(emailList)
                emailListPopupWindow.showAsDropDown(this, 0, offY)
                changeBoxFrameResource(true)
                v.isEnabled = false
            }
            v.isSelected = !v.isSelected
        }
        if (!TextUtils.isEmpty(mobileHint)) {
            this.etMobile?.hint = mobileHint
        }
        importantForAutofill()
    }

     open fun importantForAutofill() {
        // Open so subclasses can change the autofill setup applied at the end of construction.
        EditTextUtil.setAutoFill(etMobile, 2)
    }

    override fun onAfterTextChanged(editable: Editable?) {
        super.onAfterTextChanged(editable)
        // The clear button shows only when the field is enabled, focused and not empty, but the
        // after-text listener is notified in every case.
        if (etMobile.isEnabled) {
            ivClose?.visibility = if (!TextUtils.isEmpty(editable?.toString()) && etMobile.hasFocus()) View.VISIBLE else View.GONE
        }
        getAfterTextChanged()?.onAfterTextChanged(editable?.toString())
    }

    override fun onFocusChanged(view: View, b: Boolean) {
        super.onFocusChanged(view, b)
        // Unlike text changes, the focus listener is only forwarded while the field is enabled.
        if (etMobile.isEnabled) {
            ivClose?.visibility = if (b && !TextUtils.isEmpty(etMobile?.text?.toString())) View.VISIBLE else View.GONE
            getFocusChangeListener()?.onFocusChange(view, b)
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Keeps the dropdown exactly as wide as the input row.
        emailListPopupWindow.width = width
    }

    /**
     * Drops every listener registered through BaseInputView, so a reused view holds no old
     * callbacks.
     */
    fun reSet() {
        setSelectedListener(null)
        setEditTextAfterTextChanged(null)
        setNextFocusEditText(null)
        setImeActionDoneAndRelatedButton(null)
        setEditTextFocusChangeListener(null)
    }

    fun setAreaCode(areaCode: String?) {
        this.tv_area?.text = areaCode
    }

    fun setAreaIcon(areaIcon: String?) {
        this.ivAreaIcon?.let { Glide.with(context).load(areaIcon).into(it) }
    }

    fun setShowPopupListMaxCount(showCount: Float) {
        this.emailListPopupWindow.showMaxCount = showCount
    }

    fun toggleExpand(expand: Boolean) {
        showExpand = expand
        // Recomputed from the current cache, so the arrow shows only when expand is true and at
        // least one cached account has a mobile number.
        ivArrow?.visibility = if (emailList.isNullOrEmpty() || !showExpand) View.GONE else View.VISIBLE
    }

    override fun setBoxFrameResource(resId: Int) {
        llRoot?.setBackgroundResource(resId)
    }

    fun setEditTextGravity(gravity: Int) {
        etMobile.gravity = gravity
    }

    fun setSelectedListener(listener: EmailInputView.EmailSelectedListener?) {
        this.listener = listener
    }

    fun setCanEditable(canEdit: Boolean){
        etMobile.isEnabled = canEdit
        layoutArea?.isClickable = canEdit
        layoutArea?.isEnabled = canEdit
        if (canEdit) {
            ivClose?.visibility = if (etMobile.text?.toString().orEmpty().isEmpty()) View.GONE else View.VISIBLE
            ivAreaArrow?.visibility = View.VISIBLE
            vDivider?.visibility = View.VISIBLE
            ivAreaIcon?.visibility = View.VISIBLE
            // Removing before adding leaves a single watcher registered even when this is called
            // repeatedly with true.
            etMobile.removeTextChangedListener(getTextWatcher())
            etMobile.addTextChangedListener(getTextWatcher())
            etMobile.onFocusChangeListener = getTextFocusChangeListener()
        } else {
            ivClose?.visibility = View.GONE
            ivAreaArrow?.visibility = View.GONE
            ivArrow?.visibility = View.GONE
            vDivider?.visibility = View.VISIBLE
            ivAreaIcon?.visibility = View.VISIBLE
            etMobile.hint = ""
            etMobile.removeTextChangedListener(getTextWatcher())
            etMobile.onFocusChangeListener = null
            val params = etMobile.layoutParams as? LinearLayout.LayoutParams
            params?.leftMargin = resources.getDimension(R.dimen.uc_email_input_icon_start_margin).toInt()
            params?.rightMargin = 0
            // In RTL the number shrinks to its content while the area block takes the remaining
            // width and aligns its content to the right.
            if(IxriZaCore.isRTL()) {
                params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                params?.weight = 0f
                (layoutArea?.layoutParams as? LinearLayout.LayoutParams)?.let {
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    it.weight = 1f
                }
                layoutArea?.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }
        }
    }

    /**
     * When encryptMobile is empty only the plain number must match; otherwise both must. Example:
     * mobile "123" with a null encryptMobile returns the first cached account whose mobile is
     * "123".
     */
    fun findUserInfo(mobile: String?,encryptMobile: String?): UserListInfo? {
        if (mobile.isNullOrEmpty()) {
            return null
        }
        val data = emailList
        if (data.isNullOrEmpty()) {
            return null
        }
        return data.find {
            if (encryptMobile.isNullOrEmpty()) {
                TextUtils.equals(it.mobile, mobile)
            } else {
                TextUtils.equals(it.mobile, mobile) && TextUtils.equals(it.encryptMobile,encryptMobile)
            }
        }
    }

    fun setCountryClickListener(countryClickListener: () -> Unit) {
        this.countryClickListener = countryClickListener
    }
}
