/*
 * Base screen for editing one text field of the personal info. The subclass gives a label, the key
 * to send under, and a reader for the saved value. The input starts with the saved value. Each
 * edit updates the error tip and the confirm state. Confirm sends a single-entry map of key to
 * trimmed text.
 */
package com.ixriza.sdk.user.ui.setting.accountinfo

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.IxriZaPersonalInfo
import com.ixriza.sdk.user.base.util.getStringById
import androidx.core.widget.doAfterTextChanged

/** Edits one text field of the player's personal info, sent under [key], labelled [labelId]. */
abstract class PersonalInfoModifyTextFragment(
    private val labelId: Int,
    private val key: String,
    private val saved: (IxriZaPersonalInfo?) -> String?
) : PersonalInfoModifyBaseFragment() {
    /**
     * Built at construction, when the fragment has no view, so the fragment-based lookup is used.
     */
    private val inputLazy: Lazy<EditText?> =
        if (view == null) FindViewLazy<EditText>(this, R.id.accountInfoInputEt)
        else FindViewLazy<EditText>(view!!, R.id.accountInfoInputEt)
    private val errorTipLazy: Lazy<TextView?> =
        if (view == null) FindViewLazy<TextView>(this, R.id.accountInfoErrTipTv)
        else FindViewLazy<TextView>(view!!, R.id.accountInfoErrTipTv)

    override fun contentLayout(): Int = R.layout.uc_account_info_modify_text_view

    override fun initContentView() {
        setNavigationTitle(0, labelId)
        inputLazy.value?.run {
            // A field with no saved value starts empty.
            setText(saved(ixriZaPersonalInfo) ?: "")
            hint = getStringById(labelId)
            // Each change checks the length against WORD_LIMIT and then recomputes the confirm
            // state.
            doAfterTextChanged {
                updateViewWhenInput(this, errorTipLazy.value, WORD_LIMIT)
                updateConfirmButtonState()
            }
        }
        setConfirmClickEvent {
            // Only surrounding spaces are trimmed. The map holds exactly one entry.
            val value = inputLazy.value?.text?.toString()?.trim() ?: ""
            personalInfoViewModel.sendPersonalInfo(requireActivity(), mapOf(key to value))
        }
        updateConfirmButtonState()
    }

    // Confirm is enabled once the id is set and differs from the saved one
    private fun updateConfirmButtonState() {
        val value = inputLazy.value?.text?.toString()?.trim() ?: ""
        // Example: with "abc" saved, typing " abc " trims to "abc", which equals the saved value,
        // so confirm stays off. Typing "abcd" turns it on.
        modifyConfirmSb?.isEnabled = !TextUtils.isEmpty(value) && value != saved(ixriZaPersonalInfo)
    }

    private companion object {
        /**
         * The length limit passed to updateViewWhenInput for every field subclass.
         */
        const val WORD_LIMIT = 50
    }
}
