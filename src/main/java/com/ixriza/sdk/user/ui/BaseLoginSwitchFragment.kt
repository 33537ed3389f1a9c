/*
 * Base for login screens that share activity-scoped view models and keep a password input clear of
 * the soft keyboard. When the tracked edit text gains focus while the keyboard is visible,
 * delayComputeScrollY posts a delayed task. That task computes a scroll offset and publishes it
 * through emailViewModel.scrollerViewLiveData. Losing focus publishes a zero offset. Delayed tasks
 * go through runnableTaskHelper, so onDestroyView can cancel them along with the global focus
 * listener that setup registers. Subclasses supply setSelectedUserInfo.
 */
package com.ixriza.sdk.user.ui

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.InputBoxViewStatusHelper
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.removeCallbacks
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.viewmodels.AccountViewModel
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel
import java.util.Locale

abstract class BaseLoginSwitchFragment : BaseFragment() {
    /**
     * Each view model is scoped to the host activity, so every fragment in that activity shares
     * the same instances and LiveData.
     */
    val thirdPartyViewModel: ThirdPartyViewModel by viewModels(ownerProducer = { requireActivity() })
    val accountViewModel: AccountViewModel by viewModels(ownerProducer = { requireActivity() })
    val emailViewModel: EmailViewModel by viewModels(ownerProducer = { requireActivity() })
    val mobileViewModel: MobileViewModel by viewModels(ownerProducer = { requireActivity() })
    val reportViewModel: AnalyticsReportViewModel by viewModels(ownerProducer = { requireActivity() })
    /**
     * delayComputeScrollY only acts while this is the activity's currently focused view.
     */
    var lastEditText: EditText? = null
    /**
     * Passed to ScrollerViewHelper as the view whose position decides how far to scroll once the
     * keyboard is open.
     */
    var lastVisibleViewOpenedKeyboard: View? = null
    /**
     * Filled in setup from a dimension resource, in pixels truncated to an int.
     */
    var buttonKeyboardTopMargin = 0

    var currentSelectedUser: UserListInfo? = null
    /**
     * Read once from the default locale on first access; a later locale change is not picked up.
     */
    val isRtl: Boolean by lazy {
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Attached to the password box by showLoginInputPasswordView when the box is shown, and
     * detached when it is hidden.
     */
    val onLastEditTextFocusChangeListener =
        object : BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(
                v: View,
                hasFocus: Boolean,
            ) {
                if (hasFocus) {
                    // Gaining focus with the keyboard closed publishes nothing.
                    if (keyboardVisible) {
                        delayComputeScrollY()
                    }
                } else {
                    // focus lost: reset the scroll offset
                    emailViewModel.scrollerViewLiveData.value = ScrollerViewByOffset(0, 0)
                }
            }
        }
    private val inputBoxViewStatusHelper: InputBoxViewStatusHelper by lazy {
        InputBoxViewStatusHelper()
    }
    val runnableTaskHelper = RunnableTaskHelper()

    internal fun delayComputeScrollY() {
        val lastEditText = lastEditText
        // A focus change between the callback and this check cancels the scroll.
        if (lastEditText != activity?.currentFocus) {
            return
        }
        // The computation runs 100 ms later on a task tracked by runnableTaskHelper, which lets
        // onDestroyView remove it.
        postDelayed(
            100,
            {
                val scrollY =
                    ScrollerViewHelper.computeOpenedKeyboardScrollY(
                        requireActivity(),
                        mRootView,
                        lastVisibleViewOpenedKeyboard,
                    ) ?: 0
                // A null result becomes 0, and only positive offsets are published, so this path
                // never resets the scroll; only focus loss does.
                if (scrollY > 0) {
                    emailViewModel.scrollerViewLiveData.value = ScrollerViewByOffset(0, scrollY)
                }
            },
            runnableTaskHelper,
        )
    }

    override fun onDestroyView() {
        // Pending tasks and the focus listener are removed before super tears the view down, so no
        // queued task touches the destroyed view.
        inputBoxViewStatusHelper.removeGlobalFocusChange(view)
        removeCallbacks(runnableTaskHelper)
        super.onDestroyView()
    }

    override fun reportPagePV(isShowing: Boolean) {
        reportViewModel.trackPagePv(isShowing, pageNameForPV)
    }

    abstract fun setSelectedUserInfo(userInfo: UserListInfo?)

    fun requestEditFocusAndOpenKeyboardWhenOpen(text: EditText?) {
        if (isLandscape) {
            // 横屏，不弹键盘
            return
        }
        val email = text?.text?.toString()
        // Null or empty text focuses the field and opens the keyboard after 300 ms. A field that
        // already holds text, for example a prefilled email, closes the keyboard instead.
        if (TextUtils.isEmpty(email)) {
            postDelayed(
                300,
                {
                    run {
                        text?.requestFocus()
                        openInput(text)
                    }
                },
                runnableTaskHelper,
            )
        } else {
            closeInput()
        }
    }

    override fun setup() {
        buttonKeyboardTopMargin =
            resources.getDimension(com.ixriza.sdk.user.base.R.dimen.uc_common_button_keyboard_top_margin).toInt()
        // Paired with removeGlobalFocusChange in onDestroyView.
        inputBoxViewStatusHelper.registerGlobalFocusChange(view)
    }

    fun showLoginInputPasswordView(
        view: EmailPasswordView?,
        show: Boolean,
    ) {
        // Layout params are only changed when the parent uses LinearLayout.LayoutParams; otherwise
        // only the view's own state below is updated.
        val boxesParam = (view?.layoutParams as? LinearLayout.LayoutParams)
        if (show) {
            if (boxesParam != null) {
                with(boxesParam) {
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                    height = LinearLayout.LayoutParams.WRAP_CONTENT
                    topMargin = resources.getDimension(com.ixriza.sdk.user.base.R.dimen.uc_login_dialog_input_box_bottom_margin).toInt()
                }
            }
            with(view) {
                this?.editText?.isFocusable = true
                this?.editText?.isFocusableInTouchMode = true
                this?.editText?.isClickable = true
                this?.setDefaultVisible(false)
                this?.setToggleVisible(false)
                this?.setEditTextAfterTextChanged(null)
                this?.setEditTextFocusChangeListener(onLastEditTextFocusChangeListener)
                this?.editText?.hint = getStringById(com.ixriza.sdk.user.base.R.string.sdk_password_login_inputbox)
            }
        } else {
            if (boxesParam != null) {
                with(boxesParam) {
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                    // Hiding collapses the box to 1 pixel high with no top margin instead of
                    // removing it. Focusability, listeners, IME actions, the password and the hint
                    // are cleared, so a hidden box keeps no input.
                    height = 1
                    topMargin = 0
                }
            }
            with(view) {
                this?.editText?.isFocusable = false
                this?.setDefaultVisible(false)
                this?.setToggleVisible(false)
                this?.setEditTextKeyListener(null)
                this?.setEditTextFocusChangeListener(null)
                this?.setImeActionDoneAndRelatedButton(null)
                this?.setImeActionDone(null)
                this?.changeBoxFrameResource(false)
                this?.setPassword("")
                this?.editText?.hint = ""
            }
        }
    }

    override fun tapOutsideEditTextHideKeyBoard(v: View) {
        // The tapped view is ignored; the keyboard closes only when a root view exists and the
        // keyboard is showing.
        if (mRootView != null && keyboardVisible) {
            closeInput()
        }
    }
}
