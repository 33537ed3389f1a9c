/*
 * Builds a consent row: a checkbox next to a sentence whose user-agreement and privacy-policy
 * phrases are coloured links, while the text before the first phrase and after the second toggles
 * the checkbox. The constructor inflates the layout, builds the spanned sentence and forwards
 * every checkbox change to the listener set through setCheckedChangeListener. Link targets are
 * read from the view model only when a phrase is tapped, so setViewModel may be called any time
 * before the first tap. Callers read isAcceptPrivacyTerms to check consent, which also shows a
 * hint toast when the row is visible and unchecked.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel

class PrivacyAgreementAcceptView : LinearLayout {

    private val cbPrivacyTerms: CheckBox by FindViewLazy(this, R.id.cbPrivacyTerms)
    private val tvPrivacyTerms: TextView by FindViewLazy(this, R.id.tvPrivacyTerms)
    private var listener: ((Boolean) -> Unit)? = null
    /**
     * Click span for the user-agreement phrase; fast repeat taps are dropped by the throttler, and
     * a view model that is still null passes a null URL to openWebPage.
     */
    private val termsTextTouch = object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return
            }
            SocialProvider.openWebPage(context, viewModel?.getServiceUrl())
        }

        // Removes only the underline; the link colour comes from the separate ForegroundColorSpan
        // added in setColorAndClickSpanText.
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
    /**
     * Same as termsTextTouch but for the privacy-policy phrase and its URL.
     */
    private val privacyTextTouch = object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return
            }
            SocialProvider.openWebPage(context, viewModel?.getPrivacyUrl())
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
    private var viewModel: PrivacyAgreementViewModel? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.uc_privacy_terms_accept_entry, this)
        initSpanText(context)
        // Fires for user taps, setChecked and taps on the toggle spans alike, since all of them
        // change the checkbox state.
        cbPrivacyTerms.setOnCheckedChangeListener { _, isChecked -> listener?.invoke(isChecked) }
    }

    private fun initSpanText(context: Context) {
        val privacyPolicy = context.getStringById(R.string.sdk_uc_privacy_policy_label)
        val userAgreement = context.getStringById(R.string.sdk_uc_user_agreement_label)
        val totalStr = StringUtil.documentReplace(
            context.getStringById(R.string.sdk_uc_privacy_agreement_label),
            userAgreement,
            privacyPolicy
        )
        val totalSp = SpannableString.valueOf(totalStr)
        val endIndex = totalSp.indexOf(userAgreement).takeIf { it != -1 } ?: totalSp.length
        // A phrase at index 0 leaves no leading text, so no empty span is added.
        if (endIndex > 0) {
            totalSp.setSpan(OtherTextTouchClickableSpan(), 0, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        var (sp, index1, end1) = setColorAndClickSpanText(totalSp, termsTextTouch, userAgreement, 0)
        // The privacy phrase is searched from end1, so only an occurrence after the user-agreement
        // phrase is linked.
        val (sp2, index2, end2) = if (end1 > 0) setColorAndClickSpanText(
            sp,
            privacyTextTouch,
            privacyPolicy,
            end1
        ) else Triple(sp, index1, end1)
        sp = sp2
        // Trailing text after the privacy phrase toggles too, starting one character past end2; in
        // the example end2 is 44 and the length is 45, so no trailing span is added, and the " and
        // " between the phrases never toggles. totalSp and sp are the same object, since the
        // helper returns its argument.
        if (end1 > 0 && index2 > 0 && (end2 + 1) < totalSp.length) {
            totalSp.setSpan(OtherTextTouchClickableSpan(), end2 + 1, totalSp.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        tvPrivacyTerms.text = sp
        // Hides the press highlight that LinkMovementMethod would draw over a tapped span.
        tvPrivacyTerms.highlightColor = Color.TRANSPARENT
        // Without this movement method, ClickableSpan.onClick is never delivered by the TextView.
        tvPrivacyTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setColorAndClickSpanText(
        userAgreementSpan: SpannableString,
        termsTextTouch: ClickableSpan,
        privacyPolicy: String,
        fromIndex: Int
    ): Triple<SpannableString, Int, Int> {
        // A new colour span per call, because setting the same span object a second time moves it
        // instead of adding another.
        val highlightSpan = ForegroundColorSpan(Color.parseColor(StringFog.decrypt("")))
        val privacyPolicyIndex: Int = userAgreementSpan.indexOf(privacyPolicy, fromIndex)
        val privacyPolicyEnd: Int = privacyPolicyIndex + privacyPolicy.length
        // Rejects the -1 returned when the phrase is not found (fromIndex is never negative), and
        // an empty phrase, which would give an empty range; in those cases the raw index and end
        // are still returned.
        if (fromIndex <= privacyPolicyIndex && privacyPolicyIndex < privacyPolicyEnd) {
            userAgreementSpan.setSpan(
                termsTextTouch,
                privacyPolicyIndex,
                privacyPolicyEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            userAgreementSpan.setSpan(
                highlightSpan,
                privacyPolicyIndex,
                privacyPolicyEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        return Triple(userAgreementSpan, privacyPolicyIndex, privacyPolicyEnd)
    }

    /**
     * A hidden row counts as accepted; every read while visible and unchecked shows the toast
     * again.
     */
    val isAcceptPrivacyTerms: Boolean
        get() {
            if (visibility == View.VISIBLE && !isChecked()) {
                ToastUtil.showToast(
                    context,
                    context.getStringById(R.string.sdk_uc_privacy_agreement_accept_hint),
                    Toast.LENGTH_SHORT
                )
                return false
            }
            return true
        }

    fun isChecked(): Boolean = cbPrivacyTerms.isChecked

    fun setChecked(isChecked: Boolean) {
        cbPrivacyTerms.isChecked = isChecked
    }

    fun setCheckedChangeListener(listener: ((Boolean) -> Unit)?) {
        this.listener = listener
    }

    fun setViewModel(viewModel: PrivacyAgreementViewModel) {
        this.viewModel = viewModel
    }

    /**
     * Toggling the checkbox here also reaches the listener through the change listener set in the
     * constructor.
     */
    inner class OtherTextTouchClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            cbPrivacyTerms.isChecked = !cbPrivacyTerms.isChecked
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
}
