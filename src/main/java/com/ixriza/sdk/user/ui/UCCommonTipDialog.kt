/*
 * Shows a tip dialog as a full-screen fragment laid over the activity content. Callers set texts
 * or string resource ids, listeners and flags first. onViewCreated then resolves them in
 * updateContent and sizes the panel to a share of the screen width. The button row comes from a
 * ViewStub, stacked or side by side, depending on whether each label fits half the usable width.
 * The close icon, both buttons, root taps and back presses all lead to closeDialog, which shows
 * the previous fragment again and finishes this one.
 */
package com.ixriza.sdk.user.ui

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.findView
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.InterceptKeyEventLinearLayout
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil

class UCCommonTipDialog : Fragment() {
    private var titleVisible = false
    private var title: String? = null
    private var content: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null

    /**
     * When non-null, updateContent replaces content with the resolved string; the other ResId
     * fields below override their text fields the same way.
     */
    private var contentResId: Int? = null

    private var titleResId: Int? = null

    private var positiveResId: Int? = null

    private var negativeResId: Int? = null
    private var positiveListener: OnPositiveButtonClickListener? = null
    private var negativeListener: OnNegativeButtonClickListener? = null
    private var closeListener: OnCloseButtonClickListener? = null
    /**
     * Guards handleBackPressed so only the first back press after each onResume acts; onResume
     * clears it again.
     */
    val handlingBackPress = AtomicBoolean(false)
    private var closeVisible = true
    /**
     * When false, button clicks, root taps and back presses only notify listeners and leave the
     * dialog open; the close icon still closes it.
     */
    private var dismissOnClick = true
    /**
     * Read from the fragment arguments on first use in closeDialog, falling back to an empty
     * string when no arguments were set.
     */
    private val previousFragmentTag by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    /**
     * Each view lookup below runs once, on first access, and its result is cached by lazy.
     */
    private val subContentLayout by lazy {
        findView<View>(R.id.llSubContent)
    }
    val rootLayout by lazy {
        findView<View>(R.id.llRoot)
    }
    val tvTitle by lazy {
        findView<TextView>(R.id.tvTitle)
    }
    val contentView by lazy {
        findView<TextView>(R.id.tvContent)
    }
    private val closeView by lazy {
        findView<View>(R.id.ivDialogClose)
    }
    val buttonsStub by lazy {
        findView<ViewStub>(R.id.viewStub)
    }
    private val driverView by lazy {
        findView<View>(R.id.tvDriver)
    }
    /**
     * The two buttons live in the layout the ViewStub inflates, so they are only looked up after
     * buttonsStub.inflate() in updateContent.
     */
    val positiveButton by lazy {
        findView<Button>(R.id.btnConfirm)
    }
    val negativeButton by lazy {
        findView<Button>(R.id.btnCancel)
    }

    fun setDismissOnClick(dismissOnClick: Boolean) {
        this.dismissOnClick = dismissOnClick
    }

    fun setCloseVisible(closeVisible: Boolean) {
        this.closeVisible = closeVisible
    }

    fun setCloseListener(closeListener: OnCloseButtonClickListener?) {
        this.closeListener = closeListener
    }

    fun setContentResId(contentResId: Int?) {
        this.contentResId = contentResId
    }

    fun setContent(content: String?) {
        this.content = content
    }

    /**
     * Each text setter is paired with its listener; a later call for the same button replaces the
     * listener, and a non-null resId wins over text when updateContent runs.
     */
    fun setNegativeButtonResId(
        negativeResId: Int?,
        listener: OnNegativeButtonClickListener?
    ) {
        this.negativeResId = negativeResId
        this.negativeListener = listener
    }

    fun setNegativeButtonText(
        negativeText: String?,
        listener: OnNegativeButtonClickListener?
    ) {
        this.negativeText = negativeText
        this.negativeListener = listener
    }

    fun setPositiveButtonResId(
        resId: Int?,
        listener: OnPositiveButtonClickListener?
    ) {
        this.positiveResId = resId
        this.positiveListener = listener
    }

    fun setPositiveButtonText(
        positiveText: String?,
        listener: OnPositiveButtonClickListener?
    ) {
        this.positiveText = positiveText
        this.positiveListener = listener
    }

    fun setTitleResId(
        visible: Boolean,
        titleResId: Int?
    ) {
        this.titleResId = titleResId
        this.titleVisible = visible
    }

    fun setTitleText(
        visible: Boolean,
        title: String?
    ) {
        this.title = title
        this.titleVisible = visible
    }

    /**
     * Shows the fragment tagged previousFragmentTag from the back stack before finishing this one.
     */
    fun closeDialog() {
        showPreviousFromBackStack(previousFragmentTag, true)
        finish()
    }

    /**
     * compareAndSet lets one press through even when both the dispatcher callback and the key
     * listener report it, so the dialog is closed and the listener notified only once. The
     * listener gets null because no view was clicked.
     */
    fun handleBackPressed() {
        if (handlingBackPress.compareAndSet(false, true)) {
            if (dismissOnClick) closeDialog()
            closeListener?.onClick(null)
        }
    }

    /**
     * Registers a back callback tied to the view lifecycle. When the root is an
     * InterceptKeyEventLinearLayout, it is also made focusable and given focus so it receives the
     * back key directly.
     */
    fun interceptBackEvent() {
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPressed()
                }
            }
        )
        if (rootLayout is InterceptKeyEventLinearLayout) {
            rootLayout?.apply {
                isClickable = true
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
            (rootLayout as InterceptKeyEventLinearLayout).OnKeyBackListener {
                handleBackPressed()
            }
        }
    }

    /**
     * Landscape uses 41% of the screen width and portrait 81%. For example, a 1080 px portrait
     * width gives 874 after the fraction is dropped.
     */
    private fun computeDialogWidth(): Int {
        val screenWidth = requireActivity().getScreenWidth()
        return if (isLandscape()) (screenWidth * 0.41).toInt()
        else (screenWidth * 0.81).toInt()
    }

    /**
     * Sets the game language again to its current value before the superclass handles the
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Sets the language before inflating, so the layout is built after IxriZaCore has
        // re-applied it.
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        return inflater.inflate(R.layout.uc_common_tip_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Clears the guard so back presses work again after the fragment returns to the
        // foreground.
        handlingBackPress.set(false)
        interceptBackEvent()
        hideNavigation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Returning true consumes every touch on the content panel, so a tap there does not reach
        // a parent's click handling.
        subContentLayout?.setOnTouchListener { v, _ ->
            v.performClick()
            true
        }
        rootLayout?.setOnClickListener {
            if (dismissOnClick) closeDialog()
            closeListener?.onClick(null)
        }
        // The content and buttons are filled in first, and then the panel's width and height are
        // set.
        updateContent()
        resetDimension()
    }

    /**
     * Height wraps the content and width follows computeDialogWidth, so this can be called again
     * after the orientation changes.
     */
    fun resetDimension() {
        subContentLayout?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        subContentLayout?.layoutParams?.width = computeDialogWidth()
    }

    /**
     * Measures content with a throwaway TextView styled like the content text. If the text fits on
     * one line inside maxWidth less both side paddings, the text is centred. Example: with
     * maxWidth 874 and 24 px padding, the limit is 826, so an 800 px text is centred. Longer text
     * keeps the layout's gravity.
     */
    private fun adjustContentGravity(maxWidth: Int) {
        if (!content.isNullOrEmpty()) {
            val horizontalPadding =
                resources.getDimension(R.dimen.uc_common_tip_dialog_content_lr_padding)
                    .toInt() * 2
            val contentTv = TextView(requireActivity()).apply {
                TextViewCompat.setTextAppearance(
                    this, R.style.uc_common_hint_dialog_content_theme
                )
            }
            val txtWidth = Layout.getDesiredWidth(
                content!!, 0, content!!.length, contentTv.paint
            ).toInt()
            if (txtWidth <= maxWidth - horizontalPadding) contentView?.gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    fun updateContent() {
        // Resource ids are resolved here, not in the setters, because the setters may run before
        // the fragment can read resources.
        if (titleResId != null) title = getStringById(titleResId!!)
        if (contentResId != null) content = getStringById(contentResId!!)
        if (positiveResId != null) positiveText = getStringById(positiveResId!!)
        if (negativeResId != null) negativeText = getStringById(negativeResId!!)

        val maxWidth = computeDialogWidth()
        closeView?.visibility = if (closeVisible) View.VISIBLE else View.GONE
        tvTitle?.text = title
        tvTitle?.visibility = if (titleVisible) View.VISIBLE else View.GONE
        contentView?.text = content
        // breakStrategy exists only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            contentView?.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        }
        // Unlike the other paths, the close icon ignores dismissOnClick and always closes the
        // dialog; its listener gets the clicked view.
        closeView?.setOnClickListener {
            closeDialog()
            closeListener?.onClick(it)
        }
        // With at most one label there is nothing to place side by side, so the vertical layout is
        // used and the divider between buttons is hidden.
        if (TextUtils.isEmpty(positiveText) || TextUtils.isEmpty(negativeText)) {
            buttonsStub?.layoutResource = R.layout.uc_common_tip_dialog_vertical_buttons
            buttonsStub?.inflate()
            driverView?.visibility = View.GONE
        } else {
            if (shouldStackButtons(maxWidth)) {
                buttonsStub?.layoutResource = R.layout.uc_common_tip_dialog_vertical_buttons
            } else {
                buttonsStub?.layoutResource = R.layout.uc_common_tip_dialog_horizontal_buttons
            }
            buttonsStub?.inflate()
        }
        // An empty or null label hides its button, so a dialog with neither label shows no buttons
        // at all.
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton?.visibility = View.GONE
        } else {
            positiveButton?.visibility = View.VISIBLE
            positiveButton?.text = positiveText
            positiveButton?.setOnClickListener {
                if (dismissOnClick) {
                    closeDialog()
                }
                positiveListener?.onClick(it)
            }
        }
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton?.visibility = View.GONE
        } else {
            negativeButton?.visibility = View.VISIBLE
            negativeButton?.text = negativeText
            negativeButton?.setOnClickListener {
                if (dismissOnClick) {
                    closeDialog()
                }
                negativeListener?.onClick(it)
            }
        }
        // Runs last, after content has been replaced by its resource string if one was set.
        adjustContentGravity(maxWidth)
    }

    /**
     * Returns true when the stub is missing or measuring fails. Each button's share is (maxWidth -
     * stub margins - gap) / 2. Example: with maxWidth 874, 32 px of margins and a 10 px gap, the
     * share is 416. A label measuring 400.3 px becomes 401, plus 32 px of padding gives 433, which
     * is more than 416, so the buttons stack.
     */
    private fun shouldStackButtons(maxWidth: Int): Boolean {
        if (buttonsStub == null) {
            return true
        }
        try {
            val params = buttonsStub!!.layoutParams
            val horizontalMargin = if (params is ViewGroup.MarginLayoutParams) {
                params.leftMargin + params.rightMargin
            } else {
                0
            }
            val oneStepWidth = (maxWidth - horizontalMargin - resources.getDimension(R.dimen.uc_tip_dialog_buttons_driver_interval)
                .toInt()) / 2
            val horizontalPadding =
                resources.getDimension(R.dimen.uc_tip_dialog_button_txt_padding)
                    .toInt() * 2
            // Uses a scratch Button with the button style and a bold typeface so the measured
            // width matches the real label.
            val btnTmp = Button(requireActivity())
            TextViewCompat.setTextAppearance(btnTmp, R.style.uc_common_tip_dialog_btn_theme)
            btnTmp.paint.typeface = Typeface.DEFAULT_BOLD
            val positiveTxtWidth: Int
            val negativeTxtWidth: Int
            if (!positiveText.isNullOrEmpty()) {
                btnTmp.text = positiveText
                positiveTxtWidth = (ceil(
                    Layout.getDesiredWidth(positiveText!!, btnTmp.paint).toDouble()
                ) + horizontalPadding).toInt()
            } else {
                positiveTxtWidth = 0
            }
            if (!negativeText.isNullOrEmpty()) {
                btnTmp.text = negativeText
                negativeTxtWidth = (ceil(
                    Layout.getDesiredWidth(negativeText!!, btnTmp.paint).toDouble()
                ) + horizontalPadding).toInt()
            } else {
                negativeTxtWidth = 0
            }
            return positiveTxtWidth > oneStepWidth || negativeTxtWidth > oneStepWidth
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
        return true
    }

    /**
     * onClick receives the clicked button, or null when triggered otherwise.
     */
    fun interface OnPositiveButtonClickListener {
        fun onClick(view: View?)
    }

    fun interface OnNegativeButtonClickListener {
        fun onClick(view: View?)
    }

    fun interface OnCloseButtonClickListener {
        fun onClick(view: View?)
    }

    companion object {
        @JvmStatic
        fun show(
            activity: FragmentActivity,
            dialog: UCCommonTipDialog
        ) {
            // Adds the dialog over the activity's content container instead of replacing it, and
            // records the transaction on the back stack.
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, dialog, StringFog.decrypt(""))
                .addToBackStack(StringFog.decrypt(""))
                .commit()
        }

        /** Shows the dialog over the activity's content, as show does. */
        @JvmStatic
        fun addDialog(activity: FragmentActivity, dialog: UCCommonTipDialog) = show(activity, dialog)
    }
}
