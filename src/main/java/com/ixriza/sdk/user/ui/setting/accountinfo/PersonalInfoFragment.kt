/*
 * Shows a personal-info screen whose birthday, Discord, Line, WhatsApp and phone rows are filled
 * from a view model shared at activity scope. setup wires the header buttons and row clicks,
 * registers an observer on the view model's personal-info LiveData, then starts the fetch. Each
 * value the observer receives either swaps in the error layout (null) or shows the content and
 * caches it in personalInfo. Later row clicks serialize that cached value into the bundle of the
 * page they open, and every tap is reported through reportPerInfoSelect.
 */
package com.ixriza.sdk.user.ui.setting.accountinfo

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.setDebouncedOnClickListener
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.IxriZaPersonalInfo
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.ui.BaseUCFragment
import com.ixriza.sdk.user.ui.setting.widget.SettingItemWidget
import com.ixriza.sdk.user.viewmodels.PersonalInfoViewModel

class PersonalInfoFragment: BaseUCFragment() {
    // Views are bound from the fragment itself until a view exists, then from that view
    private val ivRight: ImageView? by
        if (view == null) FindViewLazy<ImageView>(this, R.id.ivRight)
        else FindViewLazy<ImageView>(view!!, R.id.ivRight)
    private val ivBack: ImageView? by
        if (view == null) FindViewLazy<ImageView>(this, R.id.ivBack)
        else FindViewLazy<ImageView>(view!!, R.id.ivBack)
    private val discordWidget: SettingItemWidget? by
        if (view == null) FindViewLazy<SettingItemWidget>(this, R.id.discordAw)
        else FindViewLazy<SettingItemWidget>(view!!, R.id.discordAw)
    private val lineWidget: SettingItemWidget? by
        if (view == null) FindViewLazy<SettingItemWidget>(this, R.id.lineAw)
        else FindViewLazy<SettingItemWidget>(view!!, R.id.lineAw)
    private val whatsappWidget: SettingItemWidget? by
        if (view == null) FindViewLazy<SettingItemWidget>(this, R.id.whatsAw)
        else FindViewLazy<SettingItemWidget>(view!!, R.id.whatsAw)
    private val phoneWidget: SettingItemWidget? by
        if (view == null) FindViewLazy<SettingItemWidget>(this, R.id.phoneAw)
        else FindViewLazy<SettingItemWidget>(view!!, R.id.phoneAw)
    private val birthdayWidget: SettingItemWidget? by
        if (view == null) FindViewLazy<SettingItemWidget>(this, R.id.birthdayAw)
        else FindViewLazy<SettingItemWidget>(view!!, R.id.birthdayAw)
    private val accountErrLayout: View? by
        if (view == null) FindViewLazy<View>(this, R.id.accountErrLl)
        else FindViewLazy<View>(view!!, R.id.accountErrLl)
    private val accountContentLayout: View? by
        if (view == null) FindViewLazy<View>(this, R.id.accountContentLl)
        else FindViewLazy<View>(view!!, R.id.accountContentLl)
    private val accountRetryView: View? by
        if (view == null) FindViewLazy<View>(this, R.id.accountRetryTv)
        else FindViewLazy<View>(view!!, R.id.accountRetryTv)

    /**
     * Scoped to the hosting activity, so other fragments of that activity that use
     * activityViewModels get this same instance and its LiveData.
     */
    private val personalInfoViewModel: PersonalInfoViewModel by activityViewModels()
    /**
     * Holds the last non-null value passed to showPersonalInfo. It stays null until one arrives
     * and is not cleared by a later null.
     */
    private var personalInfo: IxriZaPersonalInfo? = null

    override fun layoutId(): Int = R.layout.uc_account_info_fragment

    /**
     * Click handlers and the LiveData observer are in place before loadPersonalInfo starts the
     * request.
     */
    override fun setup() {
        initNavInfo()
        initListener()
        loadPersonalInfo()
    }

    private fun initNavInfo() {
        ivRight?.apply {
            showRightButton()
            setImageResource(R.drawable.uc_header_help_faq)
            // Unlike the other buttons here, the help button uses the debounced listener helper.
            setDebouncedOnClickListener {
                FAQServiceManager.showModifyBirthDay(activity)
                personalInfoViewModel.reportPerInfoSelect(StringFog.decrypt(""))
            }
        }
        // Reports the tap first, then closes the page via finish.
        ivBack?.setOnClickListener {
            personalInfoViewModel.reportPerInfoSelect(StringFog.decrypt(""))
            finish()
        }
    }

    private fun loadPersonalInfo() {
        // The first load passes false; the retry button makes the same call with true.
        personalInfoViewModel.getPersonalInfo(requireActivity(), false)
    }

    private fun initListener() {
        // Observation is tied to viewLifecycleOwner, so updates stop once the fragment's view is
        // destroyed.
        personalInfoViewModel.ixriZaPersonalInfoLiveData.observe(viewLifecycleOwner, ::showPersonalInfo)

        lineWidget?.setOnClickListener {
            openPage(StringFog.decrypt(""))
            personalInfoViewModel.reportPerInfoSelect(StringFog.decrypt(""))
        }
        discordWidget?.setOnClickListener {
            openPage(StringFog.decrypt(""))
            personalInfoViewModel.reportPerInfoSelect(StringFog.decrypt(""))
        }
        whatsappWidget?.setOnClickListener {
            openPage(StringFog.decrypt(""))
            personalInfoViewModel.reportPerInfoSelect(StringFog.decrypt(""))
        }
        phoneWidget?.setOnClickListener {
            openBindAccount()
            personalInfoViewModel.reportPerInfoSelect(StringFog.decrypt(""))
        }
        birthdayWidget?.setOnClickListener {
            // The branch depends on the row's displayed text, not on personalInfo. Any non-empty
            // content counts as already set, and a missing widget or null content counts as empty.
            val isFilled = birthdayWidget?.getContent()?.isNotEmpty()  ?: false
            if (isFilled) {
                showToast(R.string.sdk_uc_change_birthday_toast)
            } else {
                openPage(StringFog.decrypt(""))
            }
            // Passes whether a page was opened (the inverse of isFilled) and the toast text. For
            // example, a filled row sends false.
            personalInfoViewModel.reportPerInfoSelect(
                StringFog.decrypt(""),
                !isFilled,
                getString(R.string.sdk_uc_change_birthday_toast)
            )
        }

        // The retry result arrives through the same observer, which hides the error layout when
        // the value is non-null.
        accountRetryView?.setOnClickListener {
            personalInfoViewModel.getPersonalInfo(requireActivity(), true)
        }
    }

    /**
     * By default each call gets a fresh Bundle. The cached personalInfo is added to it as a JSON
     * string, so the target page receives whatever was last loaded.
     */
    private fun openPage(path: String, bundle: Bundle = Bundle()) {
        bundle.putString(StringFog.decrypt(""), GsonUtil.toJsonStr(personalInfo))
        openFragment(path, bundle)
    }

    /**
     * All three branches share one bundle with the same extra entry; only the target path differs.
     */
    private fun openBindAccount() {
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        // A phone in the loaded personal info takes priority over the account's mobile number.
        if (!personalInfo?.phone.isNullOrEmpty()) {
            openPage(StringFog.decrypt(""), bundle)
        } else {
            // Otherwise the target depends on whether the account has a mobile number
            if (!accountViewModel.getAccountInfo()?.mobile.isNullOrEmpty()) {
                openPage(StringFog.decrypt(""), bundle)
            } else {
                openPage(StringFog.decrypt(""), bundle)
            }
        }
    }

    private fun showPersonalInfo(info: IxriZaPersonalInfo?) {
        // A null value shows the error layout and returns without touching personalInfo or the row
        // contents.
        if (info == null) {
            accountErrLayout?.visibility = View.VISIBLE
            accountContentLayout?.visibility = View.GONE
            return
        }
        accountErrLayout?.visibility = View.GONE
        accountContentLayout?.visibility = View.VISIBLE

        personalInfo = info

        // Each row is written only when its value is non-empty, so an empty field leaves the
        // widget's current text, such as text from an earlier load.
        if (!TextUtils.isEmpty(info.birthday)) {
            birthdayWidget?.setContent(info.birthday ?: "")
        }
        if (!TextUtils.isEmpty(info.discord)) {
            discordWidget?.setContent(info.discord ?: "")
        }
        if (!TextUtils.isEmpty(info.line)) {
            lineWidget?.setContent(info.line ?: "")
        }
        if (!TextUtils.isEmpty(info.whatsapp)) {
            whatsappWidget?.setContent(info.whatsapp ?: "")
        }
        if (!TextUtils.isEmpty(info.phone)) {
            phoneWidget?.setContent(info.phone ?: "")
        }
    }

}
