/*
 * Lets the user enter a phone number with a country and a verification code, then submits them as
 * personal info. initStubView wires the inputs so that every text or country change re-runs
 * updateConfirmButton. The send-code action and the confirm click both read the current input
 * views at tap time. Results come back through view-model LiveData observed in observeViewModels.
 * onBack and onInfoUpdate report the filled values, choosing a scene from the `from` argument.
 */
package com.ixriza.sdk.user.ui.setting.accountinfo.phone

import android.text.TextUtils
import android.view.View
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.IxriZaPersonalInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import androidx.core.widget.doAfterTextChanged

class PersonalInfoModifyPhoneInitBaseFragment: PersonalInfoModifyPhoneBaseFragment() {
  /**
   * The null check runs once, when the property is created, and picks which root the lazy lookup
   * searches.
   */
  private val phoneInputView by if (view == null) FindViewLazy<AreaMobileInputView>(this, R.id.accountInfoPhoneAv)
      else FindViewLazy<AreaMobileInputView>(view!!, R.id.accountInfoPhoneAv)
  private val verifyCodeView by if (view == null) FindViewLazy<EmailVerifyCodeView>(this, R.id.modifyEv)
      else FindViewLazy<EmailVerifyCodeView>(view!!, R.id.modifyEv)

  /**
   * Holds the KEY_FROM argument, or "" when it is absent; the send action, onBack and onInfoUpdate
   * compare it to pick a scene.
   */
  private var from = ""

  override fun contentLayout(): Int = R.layout.uc_account_info_modify_mobile_nothing_view

  override fun initStubView() {
    from = arguments?.getString(KEY_FROM) ?: ""

    //confirm
    modifyConfirmSb?.apply {
      text = resources.getString(R.string.sdk_confirm_button)
      // Stays disabled until updateConfirmButton finds all four required values non-empty.
      isEnabled = false
    }

    //phone input
    phoneInputView?.apply {
      toggleExpand(false)
      editText?.apply {
        hint = getStringById(this@PersonalInfoModifyPhoneInitBaseFragment, R.string.sdk_uc_mobile_inputbox)
        doAfterTextChanged {
          updateConfirmButton()
        }
      }

      // Preselects the country that matches the stored region code of the personal info.
      country = countryViewModel.findCountry(ixriZaPersonalInfo?.regioncode)
      setCountryClickListener {
        // The chosen country does not come back here; it arrives through pickerCountryLiveData,
        // observed below.
        RouteUtil.open(requireActivity(), if (isLandscape()) StringFog.decrypt("") else StringFog.decrypt(""))
      }

      // Pressing the keyboard's done action goes through the confirm button.
      setImeActionDoneAndRelatedButton(modifyConfirmSb)
    }

    //verify code input
    verifyCodeView?.apply {
      editText?.apply {
        hint = resources.getString(R.string.sdk_uc_mobileCode_inputbox)
        doAfterTextChanged {
          updateConfirmButton()
        }
      }

      // Reads the number and country when tapped, so edits made after setup are used; null values
      // are passed on unchanged.
      setSendVerifyAction {
        //send mobile verify code
        val scene = StringFog.decrypt(if (from == StringFog.decrypt("")) "" else "")
        mobileViewModel.sendVerifyCodeToMobileWithExtra(requireActivity(), phoneInputView?.mobile, phoneInputView?.areaCode,
            phoneInputView?.country?.regionCode, IxriZaCore.getGamePlayerName(), phoneInputView?.country?.regex, scene)
      }

      modifyLayoutFl?.let {
        setAutoScrollConfig(it.parent as View, modifyMobileCb)
      }
    }

    //observe viewmodel
    observeViewModels()
  }

  override fun onBack() {
    val scene = if (from == StringFog.decrypt("")) StringFog.decrypt("") else StringFog.decrypt("")
    personalInfoViewModel.reportFillPhone(scene, StringFog.decrypt(""), modifyBindMobileCb?.isChecked() ?: false,
        phoneInputView?.mobile, phoneInputView?.country?.regionCode, verifyCodeView?.verifyCode)
  }

  /**
   * Reports the same filled values as onBack, plus the submit result and its message.
   */
  override fun onInfoUpdate(success: Boolean, info: IxriZaPersonalInfo?, message: String?) {
    val scene = if (from == StringFog.decrypt("")) StringFog.decrypt("") else StringFog.decrypt("")
    personalInfoViewModel.reportFillPhone(scene, StringFog.decrypt(""), modifyMobileCb?.isChecked() ?: false,
        phoneInputView?.mobile, phoneInputView?.country?.regionCode, verifyCodeView?.verifyCode, success, message)
  }

  private fun observeViewModels() {
    //发送验证码监听
    mobileViewModel.mobileSendVerifyCodeLiveData.observe(viewLifecycleOwner) {
      // Only the values 2 and 8 are handled; any other value leaves both views unchanged.
      if (2 == it) { // 发送验证码成功
        verifyCodeView?.start()
      } else if (8 == it) {
        phoneInputView?.setTextRuleError()
      }
    }
    //选中国家区号监听
    mobileViewModel.pickerCountryLiveData.observe(viewLifecycleOwner) {
      // A null pick is ignored; a real pick updates the button because its region code is one of
      // the required values.
      if (null != it) { // 获取选中国家区号
        phoneInputView?.country = it
        updateConfirmButton()
      }
    }
    //确认按钮监听
    setConfirmClickEvent {
      //filter 区号cd、手机号、区号手机号长度、验证码规则校验
      phoneInputView?.apply {
        // The code is checked before the number, so when both are invalid only the code error
        // shows. Submission happens only when both pass, with a missing region code or code sent
        // as "".
        if (!emailViewModel.checkVerifyCodeRule(requireActivity(), verifyCodeView?.verifyCode)) {
          verifyCodeView?.setTextRuleError()
        } else if (!mobileViewModel.isMobileValid(requireActivity(), areaCode, mobile, country?.regionCode, country?.regex)) {
          setTextRuleError()
        } else {
          personalInfoViewModel.submitFullPersonalInfo(requireActivity(), mobile, country?.regionCode ?: "", areaCode,
              modifyMobileCb?.isChecked() ?: false, verifyCodeView?.verifyCode ?: "")
        }
      }
    }
  }

  private fun updateConfirmButton() {
    modifyConfirmSb?.apply {
      // For example, with a number, area code and region all set but an empty code, the button
      // stays disabled.
      isEnabled = !TextUtils.isEmpty(phoneInputView?.mobile) && !TextUtils.isEmpty(phoneInputView?.areaCode)
          && !TextUtils.isEmpty(phoneInputView?.country?.regionCode)
          && !TextUtils.isEmpty(verifyCodeView?.verifyCode)
    }
  }
}
