/*
 * Builds a base screen for editing one piece of personal account info. setup parses a JSON
 * personal-info argument, inflates the subclass layout from contentLayout into the frame, then
 * calls initContentView so subclasses can wire their views with the helper setters below.
 * Subclasses send edits through the activity-scoped PersonalInfoViewModel, whose updateResult
 * triple is passed to onInfoUpdate. On success a saved toast shows and the screen closes one
 * second later. updateViewWhenInput trims typed text to a limit and shows or hides an error label.
 */
package com.ixriza.sdk.user.ui.setting.accountinfo

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.component.util.tryCatch
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.IxriZaPersonalInfo
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.ui.BaseUCFragment
import com.ixriza.sdk.user.viewmodels.PersonalInfoViewModel

abstract class PersonalInfoModifyBaseFragment : BaseUCFragment() {

  /**
   * The delegate expression runs once, when the fragment is constructed, so whether view was null
   * at that moment picks the fragment-based or view-based lookup for each of these views.
   */
  private val ivBack: ImageView? by if (view == null) FindViewLazy(this, R.id.ivBack) else FindViewLazy(view!!, R.id.ivBack)
  private val modifyIconIv: ImageView? by if (view == null) FindViewLazy(this, R.id.modifyIconIv) else FindViewLazy(view!!, R.id.modifyIconIv)
  private val tvContentTitle: TextView? by if (view == null) FindViewLazy(this, R.id.tvContentTitle) else FindViewLazy(view!!, R.id.tvContentTitle)
  val modifyLayoutFl: FrameLayout? by if (view == null) FindViewLazy(this, R.id.modifyLayoutFl) else FindViewLazy(view!!, R.id.modifyLayoutFl)
  private val accountTipButtonTv: TextView? by if (view == null) FindViewLazy(this, R.id.accountTipButtonTv) else FindViewLazy(view!!, R.id.accountTipButtonTv)
  val modifyConfirmSb: SendButton? by if (view == null) FindViewLazy(this, R.id.modifyConfirmSb) else FindViewLazy(view!!, R.id.modifyConfirmSb)
  /**
   * Scoped to the host activity, so screens in the same activity share one updateResult stream.
   */
  val personalInfoViewModel: PersonalInfoViewModel by activityViewModels()

  /**
   * Set in setup from the fragment arguments; stays null before setup runs.
   */
  var ixriZaPersonalInfo: IxriZaPersonalInfo? = null

  @LayoutRes
  abstract fun contentLayout(): Int

  abstract fun initContentView()

  open fun onBack(){}

  override fun setup() {
    tryCatch({
      modifyLayoutFl?.apply {
        // A missing argument falls back to an empty string before parsing.
        val jsonData = arguments?.getString(StringFog.decrypt("")) ?: ""
        ixriZaPersonalInfo =
          GsonUtil.fromJsonStr(jsonData, IxriZaPersonalInfo::class.java)
        // Inflated with no parent, so the content layout's root layout_ attributes get no parent
        // to apply to before it is added to the frame.
        val contentView = LayoutInflater.from(requireContext()).inflate(contentLayout(), null)
        addView(contentView)
        // Hidden before initContentView, so a subclass shows the tip only by calling
        // setTipClickEvent.
        accountTipButtonTv?.visibility = View.GONE
        initContentView()
      }
      mRootView?.setOnClickListener {
        closeInput()
      }
      ivBack?.setOnClickListener {
        onBack()
        finish()
      }

      personalInfoViewModel.updateResult.observe(viewLifecycleOwner) {
        // The message is built as "rtnCode message"; when the error is not a ServerError, the code
        // part prints as null.
        onInfoUpdate(it.first, it.second, "${(it.third as? SdkHttpResultObserver.ServerError)?.rtnCode} ${it.third?.message}")
        if (it.first) {
          showToast(R.string.sdk_uc_save_success)
          // After 1000 ms the toast is cancelled and the screen closes with the slide-out-right
          // animation.
          postDelayed(1000, {
            ToastUtil.cancelToast()
            finish(R.anim.uc_close_out_to_right)
          })
        }
      }
    })
  }

  override fun layoutId() = R.layout.uc_account_info_modify_fragment

  open fun onInfoUpdate(isSuccess: Boolean, info: IxriZaPersonalInfo?, msg: String?) {}

  /**
   * Drops the current content and inflates a new layout in its place; the caller must bind the new
   * views itself.
   */
  fun replaceContentView(@LayoutRes layoutRes: Int) {
    modifyLayoutFl?.apply {
      removeAllViews()
      addView(LayoutInflater.from(requireContext()).inflate(layoutRes, null))
    }
  }

  /**
   * A resId of 0 or less keeps the current label, and a null click makes taps do nothing.
   */
  fun setTipClickEvent(@StringRes resId: Int, click: (() -> Unit)?) {
    accountTipButtonTv?.apply {
      visibility = View.VISIBLE
      if (resId > 0) {
        text = resources.getString(resId)
      }
      setOnClickListener {
        click?.invoke()
      }
    }
  }

  /**
   * Defaults to the standard confirm label; the same resId and null-click rules as
   * setTipClickEvent apply.
   */
  fun setConfirmClickEvent(@StringRes resId: Int = R.string.sdk_confirm_button, click: (() -> Unit)?) {
    modifyConfirmSb?.apply {
      if (resId > 0) {
        text = resources.getString(resId)
      }
      setOnClickListener {
        click?.invoke()
      }
    }
  }

  /**
   * The icon is hidden when drawableRes is 0 or less; the title is left unchanged when stringRes
   * is 0 or less.
   */
  fun setNavigationTitle(@DrawableRes drawableRes: Int, @StringRes stringRes: Int) {
    tryCatch({
      modifyIconIv?.apply {
        if (drawableRes > 0) {
          setImageResource(drawableRes)
          visibility = View.VISIBLE
        } else {
          visibility = View.GONE
        }
      }
      if (stringRes > 0) {
        tvContentTitle?.apply {
          text = resources.getString(stringRes)
        }
      }
    })
  }

  /**
   * With a limit of 10, typing 11 characters shows the error, cuts the text to 10 and puts the
   * caret at the end. Exactly 10 characters leaves the label as it is, so the error stays visible
   * after the cut. Fewer than 10 hides it.
   */
  fun updateViewWhenInput(editText: EditText?, errTv: TextView?, wordLimit: Int) {
    val inputStr = editText?.text.toString()
    when {
      inputStr.length > wordLimit -> {
        showErrTips(errTv, wordLimit)
        editText?.setText(inputStr.substring(0, wordLimit))
        editText?.setSelection(wordLimit)
      }
      inputStr.length < wordLimit -> {
        hideErrTips(errTv)
      }
    }
  }

  /**
   * The limit number is put into the limit message through StringUtil.documentReplace.
   */
  private fun showErrTips(errTv: TextView?, wordLimit: Int) {
    errTv?.apply {
      visibility = View.VISIBLE
      text =
        StringUtil.documentReplace(getString(R.string.sdk_uc_input_word_limit), wordLimit.toString())
    }
  }

  /**
   * INVISIBLE keeps the label's space, so the layout does not shift when the error toggles.
   */
  private fun hideErrTips(errTv: TextView?) {
    errTv?.apply {
      visibility = View.INVISIBLE
    }
  }
}
