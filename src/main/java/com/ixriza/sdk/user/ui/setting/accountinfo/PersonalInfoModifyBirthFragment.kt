package com.ixriza.sdk.user.ui.setting.accountinfo

import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.widget.datepicker.DateWheelPicker

/**
 * Sets the birthday of the player's personal info (sent as "birthday", the date picker's text).
 * Opened only while no birthday is saved: a saved one is changed through the help pages.
 */
class PersonalInfoModifyBirthFragment : PersonalInfoModifyBaseFragment() {
    private val pickerLazy: Lazy<DateWheelPicker?> =
        if (view == null) FindViewLazy<DateWheelPicker>(this, R.id.birthdayPicker)
        else FindViewLazy<DateWheelPicker>(view!!, R.id.birthdayPicker)

    override fun contentLayout(): Int = R.layout.uc_account_info_modify_birth_view

    override fun initContentView() {
        setNavigationTitle(0, R.string.sdk_uc_birthday)
        setConfirmClickEvent {
            val birthday = pickerLazy.value?.birthDay ?: return@setConfirmClickEvent
            personalInfoViewModel.sendPersonalInfo(requireActivity(), mapOf("birthday" to birthday))
        }
        modifyConfirmSb?.isEnabled = true
    }
}
