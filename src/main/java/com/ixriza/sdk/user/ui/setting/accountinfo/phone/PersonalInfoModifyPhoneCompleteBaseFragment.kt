/*
 * Screen for a user with a completed phone binding. It shows the decrypted phone number and its
 * country read-only. Its confirm button, relabelled as changing the mobile, opens another fragment
 * with KEY_FROM set and records the action. Back presses are recorded too.
 */
package com.ixriza.sdk.user.ui.setting.accountinfo.phone

import android.os.Bundle

import com.ixriza.sdk.core.util.decrypt
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog

class PersonalInfoModifyPhoneCompleteBaseFragment : PersonalInfoModifyPhoneBaseFragment() {

    override fun contentLayout(): Int {
        return R.layout.uc_account_info_modify_mobile_complete_view
    }

    override fun initStubView() {
        llArea?.let {
            it.setCanEditable(false)
            // Reads encryptphone from ixriZaPersonalInfo rather than from accountInfo. If that
            // value is null, null is passed on to setMobile.
            it.setMobile(ixriZaPersonalInfo?.encryptphone?.decrypt())
            it.setCountry(countryViewModel.findCountry(ixriZaPersonalInfo?.regioncode))
        }

        setConfirmClickEvent(R.string.sdk_uc_info_change_mobile) {
            openFragment(StringFog.decrypt(""), Bundle().apply { putString(KEY_FROM, StringFog.decrypt("")) })
            personalInfoViewModel.recordAction(StringFog.decrypt(""),StringFog.decrypt(""))
        }
    }

    override fun onBack() {
        personalInfoViewModel.recordAction(StringFog.decrypt(""),StringFog.decrypt(""))
    }
}
