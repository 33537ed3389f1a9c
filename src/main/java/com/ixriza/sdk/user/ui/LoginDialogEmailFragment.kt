/*
 * Runs the email step of a login dialog, where the user can leave the page in three ways: picking
 * a saved account from the popup list, having a password autofilled into the hidden password
 * field, or tapping the send button. The first two routes build a Bundle and call RouteUtil.open
 * straight away. The send button validates the email and calls checkPassport, and routing waits
 * until accountCheckLiveData delivers a result. setup must run first, because it attaches every
 * listener and observer. Each route calls hide on the parent fragment before it opens the next
 * screen.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailInputEnableAutofillView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.facebook.LaunchLoginViewFragment
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel

class LoginDialogEmailFragment : BaseFragment() {

    // Views are looked up lazily, from the fragment until its view exists
    private val emailInput by if (view == null) {
        FindViewLazy<EmailInputEnableAutofillView>(this, R.id.llEmailName)
    } else {
        FindViewLazy<EmailInputEnableAutofillView>(view!!, R.id.llEmailName)
    }
    private val sendButton by if (view == null) {
        FindViewLazy<SendButton>(this, R.id.btnNext)
    } else {
        FindViewLazy<SendButton>(view!!, R.id.btnNext)
    }
    private val passwordEditText by if (view == null) {
        FindViewLazy<EditText>(this, R.id.etAutofillPassword)
    } else {
        FindViewLazy<EditText>(view!!, R.id.etAutofillPassword)
    }

    /**
     * Both view models use the activity as their owner, so other fragments in the same activity
     * that use this owner get the same instances and the same LiveData.
     */
    private val emailViewModel by viewModels<EmailViewModel>(ownerProducer = { requireActivity() })
    val reportViewModel by viewModels<AnalyticsReportViewModel>(ownerProducer = { requireActivity() })

    /**
     * The observer is kept in a field so that one instance is passed to observe; the lambda only
     * forwards to onEmailOperationResult.
     */
    private val emailOperationObserver = Observer<Int> { operation ->
        onEmailOperationResult(operation)
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_dialog_email
    }

    override fun setup() {
        emailInput?.toggleExpand(true)
        emailInput?.setImeActionDoneAndRelatedButton(sendButton)
        emailInput?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
            override fun onEmailSelected(userListInfo: UserListInfo) {
                closeInput()
                setSelectedUserInfo(userListInfo)
            }
        })
        emailInput?.setShowPopupListMaxCount(3.5f)
        // An autofilled password takes the user straight on to login
        passwordEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // This runs after every edit of the password field, so it usually returns early. For
            // example, with an email filled in and an empty password it stops at the first check.
            // An invalid email shows the rule error and nothing is routed.
            override fun afterTextChanged(s: Editable?) {
                val email = emailInput?.email
                val password = passwordEditText?.text?.toString()
                if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
                    return
                }
                if (!emailViewModel.isEmailValid(
                        requireActivity(),
                        email
                    )
                ) {
                    emailInput?.setTextRuleError()
                    return
                }
                closeInput()
                parentFragment?.let {
                    it.hide()
                }
                // The bundle carries the email and the password, then the ints 1 and 4, the same
                // pair navigateWithAccountResult uses when a passport already exists.
                val bundle = Bundle()
                bundle.putString(StringFog.decrypt(""), email)
                bundle.putString(StringFog.decrypt(""), password)
                bundle.putInt(StringFog.decrypt(""), 1)
                bundle.putInt(StringFog.decrypt(""), 4)
                bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                RouteUtil.open(
                    requireActivity(),
                    StringFog.decrypt(""),
                    bundle,
                    false
                )
            }
        })
        // The button starts disabled when the email is empty, and addRelatedEditText then ties it
        // to the email edit text.
        sendButton?.isEnabled = !emailInput?.email.isNullOrEmpty()
        sendButton?.addRelatedEditText(emailInput?.editText)
        sendButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The keyboard is closed before validation, so it closes even when the email is
                // rejected.
                closeInput()
                if (!emailViewModel.isEmailValid(
                        requireActivity(),
                        emailInput?.email
                    )
                ) {
                    emailInput?.setTextRuleError()
                    return
                }
                // No routing happens here: the check's result arrives later through
                // accountCheckLiveData, whose observer below calls navigateWithAccountResult.
                emailViewModel.checkPassport(
                    requireActivity(),
                    emailInput?.email
                )
                // The click is reported only when this page sits inside a LaunchLoginViewFragment.
                if (parentFragment is LaunchLoginViewFragment) {
                    reportViewModel.trackPageBtnClick(
                        StringFog.decrypt(""),
                        StringFog.decrypt("")
                    )
                }
            }
        })
        // Both observers use this fragment as the lifecycle owner, so they only deliver while it
        // is active.
        emailViewModel.accountCheckLiveData.observe(this) {
            navigateWithAccountResult(it)
        }
        emailViewModel.emailOperationResultLiveData.observe(this, emailOperationObserver)
        // requireView throws if the parent has no view, and the safe call only covers a missing
        // parent, not a missing view.
        parentFragment?.requireView()?.let { rootView ->
            emailInput?.setAutoScrollConfig(rootView)
        }
    }

    /**
     * Only the value 1 starts the button's progress state. Any other value, for example 0 or 2,
     * stops it.
     */
    fun onEmailOperationResult(operation: Int) {
        when (operation) {
            1 -> sendButton?.start()
            else -> sendButton?.stop()
        }
    }

    /**
     * The email is read when the result arrives, not when the button was tapped. A created
     * passport adds the int 4. Otherwise the bundle gets 5 plus the result's isValidFlag.
     */
    private fun navigateWithAccountResult(passportAccountCheckResult: PassportAccountCheckResult) {
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), emailInput?.email)
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        bundle.putInt(StringFog.decrypt(""), 1)
        if (passportAccountCheckResult.isPassportCreated) {
            bundle.putInt(StringFog.decrypt(""), 4)
        } else {
            bundle.putInt(StringFog.decrypt(""), 5)
            bundle.putBoolean(StringFog.decrypt(""), passportAccountCheckResult.isValidFlag)
        }
        parentFragment?.let {
            it.hide()
        }

        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle,
            false
        )
    }

    /**
     * This is set only by setSelectedUserInfo and keeps the last account picked from the popup
     * list.
     */
    var currentSelectedUser: UserListInfo? = null

    /**
     * It returns without routing if the entry or its name is null, or if the name matches the
     * email already typed. In any other case it routes with the account's userid instead of an
     * email.
     */
    private fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        val name = userListInfo?.name ?: return
        if (TextUtils.equals(name, emailInput?.email)) {
            return
        }
        currentSelectedUser = userListInfo
        parentFragment?.let {
            it.hide()
        }
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), currentSelectedUser?.userid)
        bundle.putInt(StringFog.decrypt(""), 1)
        bundle.putInt(StringFog.decrypt(""), 4)
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle,
            false
        )
    }

}
