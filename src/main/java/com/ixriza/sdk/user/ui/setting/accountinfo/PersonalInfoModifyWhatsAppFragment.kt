/*
 * Lets the user edit their WhatsApp number and country, using a base fragment that supplies the
 * confirm button, view models and saved personal info. initContentView fills the phone input from
 * the saved info by decrypting the stored number and looking up the saved region. It then attaches
 * text and focus listeners that toggle the clear icon and recompute the confirm button, and
 * observes country picks. Confirm stays enabled only while the input differs from the saved
 * values, and pressing it validates the number, then either submits it or shows a rule error.
 */
package com.ixriza.sdk.user.ui.setting.accountinfo

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.core.util.decrypt
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.IxriZaPersonalInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import androidx.core.widget.doOnTextChanged

class PersonalInfoModifyWhatsAppFragment : PersonalInfoModifyBaseFragment() {
    /**
     * Each view is found by id through FindViewLazy and read via .value by the companion accessors
     * below.
     */
    private val phoneInputLazy: Lazy<AreaMobileInputView?> =
        if (view == null) FindViewLazy<AreaMobileInputView>(this, R.id.accountInfoPhoneAv)
        else FindViewLazy<AreaMobileInputView>(view!!, R.id.accountInfoPhoneAv)
    private val errorTipLazy: Lazy<TextView?> =
        if (view == null) FindViewLazy<TextView>(this, R.id.accountInfoErrTipTv)
        else FindViewLazy<TextView>(view!!, R.id.accountInfoErrTipTv)
    private val closeIconLazy: Lazy<ImageView?> =
        if (view == null) FindViewLazy<ImageView>(this, R.id.ivClose)
        else FindViewLazy<ImageView>(view!!, R.id.ivClose)

    override fun contentLayout(): Int {
        return R.layout.uc_account_info_modify_wtatsapp_view
    }

    override fun initContentView() {
        setNavigationTitle(R.mipmap.whatsapp, R.string.sdk_uc_whatsapp)

        phoneInputOf(this)?.run {
            toggleExpand(false)
            editText?.run {
                // 安全处理
                val whatsappNumber: String = ixriZaPersonalInfo?.encryptwhatsapp?.decrypt() ?: ""
                // A missing info object or encrypted number leaves the field empty; the text is
                // set before doOnTextChanged is registered, so filling it does not run the
                // text-change handler.
                setText(whatsappNumber)
                setHint(getStringById(R.string.sdk_uc_mobile_inputbox))
                // Focus changes only adjust the clear icon, as handled in onEditFocusChanged.
                onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    onEditFocusChanged(this@PersonalInfoModifyWhatsAppFragment, this, v, hasFocus)
                }
                // Every edit updates the error tip, shows the clear icon only for non-empty text,
                // then rechecks confirm; clearing the field hides the icon and disables confirm
                // because mobile becomes empty.
                doOnTextChanged { _, _, _, _ ->
                    updateViewWhenInput(this, errorTipOf(this@PersonalInfoModifyWhatsAppFragment), 20)
                    closeIconOf(this@PersonalInfoModifyWhatsAppFragment)
                        ?.visibility = if (TextUtils.isEmpty(text.toString())) View.GONE else View.VISIBLE
                    refreshConfirmButton(this@PersonalInfoModifyWhatsAppFragment)
                }
            }

            // 安全处理
            val waregioncode = ixriZaPersonalInfo?.waregioncode
            // The saved WhatsApp region code chooses the starting country, and a null code is
            // passed to findCountry unchanged.
            val defaultCountry = countryViewModel.findCountry(waregioncode)
            setCountry(defaultCountry)
            setCountryClickListener {
                // The route opened for country selection depends on the screen orientation.
                val countryUri = if (isLandscape()) {
                    StringFog.decrypt("")
                } else {
                    StringFog.decrypt("")
                }

                RouteUtil.open(requireActivity(), countryUri)
            }
            // The keyboard Done action is tied to the confirm button.
            setImeActionDoneAndRelatedButton(modifyConfirmSb)
        }

        setConfirmClickEvent {
            phoneInputOf(this)?.run {
                // Validation uses the current area code, number and the selected country's region
                // code and regex; if no country is set, null region and regex are passed.
                if (mobileViewModel.isMobileValid(requireActivity(),
                                areaCode,
                                mobile,
                                country?.regionCode,
                                country?.regex)) {
                    // Submitting falls back to an empty region code when no country is selected.
                    personalInfoViewModel.submitBasicPersonalInfo(requireActivity(),
                            country?.regionCode ?: "",
                            areaCode,
                            mobile)
                } else {
                    //这里去提示用户重新输入
                    setTextRuleError()
                }
            }
        }

        // The observer is bound to the view lifecycle, ignores null picks, and rechecks confirm
        // after each country change.
        mobileViewModel.pickerCountryLiveData.observe(viewLifecycleOwner, Observer {
            it?.run {
                phoneInputOf(this@PersonalInfoModifyWhatsAppFragment)?.run {
                    setCountry(it)
                }
                //设置确认按钮状态
                refreshConfirmButton(this@PersonalInfoModifyWhatsAppFragment)
            }
        })
        // Gives the button its first state, because filling the field did not trigger the text
        // listener.
        updateConfirmButtonState()
    }

    override fun onBack() {
        personalInfoViewModel.reportFillPerInfo(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    override fun onInfoUpdate(isSuc: Boolean, info: IxriZaPersonalInfo?, msg: String?) {
        // Reports the submit outcome with the number currently in the input and the success flag,
        // with a null message turned into an empty string.
        personalInfoViewModel.reportFillPerInfo(StringFog.decrypt(""),
            StringFog.decrypt(""),
            "",
            phoneInputOf(this)?.mobile ?: "",
            isSuc,
            msg ?: "")
    }

    companion object {
        private fun phoneInputOf(fragment: PersonalInfoModifyWhatsAppFragment) = fragment.phoneInputLazy.value
        private fun errorTipOf(fragment: PersonalInfoModifyWhatsAppFragment) = fragment.errorTipLazy.value
        private fun closeIconOf(fragment: PersonalInfoModifyWhatsAppFragment) = fragment.closeIconLazy.value

        private fun refreshConfirmButton(fragment: PersonalInfoModifyWhatsAppFragment) {
            fragment.updateConfirmButtonState()
        }

        private fun onEditFocusChanged(fragment: PersonalInfoModifyWhatsAppFragment,
                                       et: EditText,
                                       view: View,
                                       hasFocus: Boolean) {
            // When focused with text the icon shows; when focused but empty, or when focus is
            // lost, it is hidden.
            if (hasFocus) {
                closeIconOf(fragment)?.visibility =
                    if (!TextUtils.isEmpty(et.text.toString())) View.VISIBLE else View.GONE
            } else {
                closeIconOf(fragment)?.visibility = View.GONE
            }
        }
    }

    // Confirm is enabled only when a number and country are set and they differ from the saved WhatsApp info
    private fun updateConfirmButtonState() {
        // Nothing happens when the confirm button is null.
        modifyConfirmSb?.run {
            var ret = false
            // The button is enabled only if a number is typed and a country is selected.
            if (!TextUtils.isEmpty(phoneInputOf(this@PersonalInfoModifyWhatsAppFragment)?.mobile)
                    && phoneInputOf(this@PersonalInfoModifyWhatsAppFragment)?.country != null) {
                // The saved number is decrypted only when both the info object and its encrypted
                // field exist; otherwise it is null.
                val mobile = ixriZaPersonalInfo?.encryptwhatsapp.run {
                    if (ixriZaPersonalInfo == null || this == null)
                        null
                    else
                        this.decrypt()
                }
                // Any one difference in number, region code or area code enables confirm: saved
                // 5550100 with area code 1, and the user changes only the country, gives a
                // different region code, so ret becomes true.
                if (!(mobile == phoneInputOf(this@PersonalInfoModifyWhatsAppFragment)?.mobile
                                && ixriZaPersonalInfo?.waregioncode == phoneInputOf(this@PersonalInfoModifyWhatsAppFragment)?.country?.regionCode
                                && ixriZaPersonalInfo?.waareacode == phoneInputOf(this@PersonalInfoModifyWhatsAppFragment)?.areaCode)) {
                    ret = true
                }
            }
            // The state is assigned on every call, so the button is disabled again when the input
            // returns to the saved values.
            isEnabled = ret
        }
    }
}
