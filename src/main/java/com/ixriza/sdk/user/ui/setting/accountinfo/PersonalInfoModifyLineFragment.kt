package com.ixriza.sdk.user.ui.setting.accountinfo

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.getStringById
import androidx.core.widget.doAfterTextChanged

/** Edits the Line id of the player's personal info (sent as "line"). */
class PersonalInfoModifyLineFragment : PersonalInfoModifyBaseFragment() {
    private val inputLazy: Lazy<EditText?> =
        if (view == null) FindViewLazy<EditText>(this, R.id.accountInfoInputEt)
        else FindViewLazy<EditText>(view!!, R.id.accountInfoInputEt)
    private val errorTipLazy: Lazy<TextView?> =
        if (view == null) FindViewLazy<TextView>(this, R.id.accountInfoErrTipTv)
        else FindViewLazy<TextView>(view!!, R.id.accountInfoErrTipTv)

    override fun contentLayout(): Int = R.layout.uc_account_info_modify_text_view

    override fun initContentView() {
        setNavigationTitle(0, R.string.sdk_uc_line)
        inputLazy.value?.run {
            setText(ixriZaPersonalInfo?.line ?: "")
            hint = getStringById(R.string.sdk_uc_line)
            doAfterTextChanged {
                updateViewWhenInput(this, errorTipLazy.value, WORD_LIMIT)
                updateConfirmButtonState()
            }
        }
        setConfirmClickEvent {
            val value = inputLazy.value?.text?.toString()?.trim() ?: ""
            personalInfoViewModel.sendPersonalInfo(requireActivity(), mapOf("line" to value))
        }
        updateConfirmButtonState()
    }

    // Confirm is enabled once the id is set and differs from the saved one
    private fun updateConfirmButtonState() {
        val value = inputLazy.value?.text?.toString()?.trim() ?: ""
        modifyConfirmSb?.isEnabled = !TextUtils.isEmpty(value) && value != ixriZaPersonalInfo?.line
    }

    private companion object {
        const val WORD_LIMIT = 50
    }
}
