/*
 * Screen for a user whose phone is already bound. It shows the number read-only with its country,
 * and a checkbox switches between the plain and the decrypted stored number. On confirm it submits
 * the personal info with the decrypted number, the region and area codes, and the state of the
 * mobile checkbox. The tip button opens another fragment and records an action, and back presses
 * are recorded as well. Update results are logged only after confirm was tapped.
 */
package com.ixriza.sdk.user.ui.setting.accountinfo.phone

import android.os.Bundle

import com.ixriza.sdk.core.util.decrypt
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.IxriZaPersonalInfo

class PersonalInfoModifyPhoneBoundBaseFragment : PersonalInfoModifyPhoneBaseFragment() {

    // Set once the confirm request was sent, so that onInfoUpdate reports its result
    private var updatePending = false

    override fun contentLayout(): Int {
        return R.layout.uc_account_info_modify_mobile_bound_view
    }

    override fun initStubView() {

        // When checked, the field shows accountInfo.mobile; when unchecked, it shows the decrypted
        // encryptMobile.
        modifyBindMobileCb?.setOnCheckedChangeListener { _, isChecked ->
            llArea?.let {
                it.setMobile(if (isChecked) accountInfo?.mobile else accountInfo?.encryptMobile.decrypt())
            }
        }
        // Set after the listener is attached, so the number is filled in right away, provided the
        // box starts unchecked.
        modifyBindMobileCb?.isChecked = true
        llArea?.let {
            it.setCanEditable(false)
            it.setCountry(countryViewModel.findCountry(ixriZaPersonalInfo?.regioncode))
        }

        accountTipButtonTv?.setOnClickListener {
            openFragment(StringFog.decrypt(""), Bundle().apply { putString(KEY_FROM, StringFog.decrypt("")) })
            personalInfoViewModel.recordAction(StringFog.decrypt(""),StringFog.decrypt(""))
        }

        setConfirmClickEvent {
            // Null fields fall back to empty strings and a missing checkbox counts as false, so
            // the submit call always receives non-null arguments.
            personalInfoViewModel.submitFullPersonalInfo(requireActivity(), accountInfo?.encryptMobile?.decrypt() ?: "",
                accountInfo?.regionCode ?:"", accountInfo?.areaCode ?: "", modifyMobileCb?.isChecked?:false)
            updatePending = true
        }
    }

    override fun onBack() {
        personalInfoViewModel.recordAction(StringFog.decrypt(""),StringFog.decrypt(""))
    }

    override fun onInfoUpdate(success: Boolean, info: IxriZaPersonalInfo?, msg: String?) {
        // Update callbacks that arrive before confirm was tapped are not recorded.
        if(updatePending){
            personalInfoViewModel.recordAction(StringFog.decrypt(""),
                StringFog.decrypt(""),
                accountInfo?.encryptMobile?.decrypt() ?: "", success, errorMsg = msg)
        }
    }

    override fun showTipButton(): Boolean {
        return true
    }
}
