/*
 * Forwards screen analytics events to the shared user event report manager. Each track method
 * passes its arguments through unchanged, except trackPagePv, which first picks a page name. Flow
 * ids are renewed on demand through renewFlowId.
 */
package com.ixriza.sdk.user.viewmodels

import android.text.TextUtils

import androidx.lifecycle.ViewModel

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserEventReportManager

class AnalyticsReportViewModel: ViewModel() {


    /**
     * The manager is fetched from its singleton on first use, so every call of this view model
     * reports through the same instance.
     */
    val reportManager: UserEventReportManager by lazy {
        UserEventReportManager.getInstance()
    }

    fun renewFlowId() {
        reportManager?.genFlowId()
    }

    fun getThirdButtonClickType(socialType: String) : String {
        return reportManager.getThirdBtnClickType(socialType)
    }

    fun trackAccountModify(account: String, operation: String, type:String?, subType:String?) {
        reportManager?.reportAccountModify(account, operation, type, subType)
    }

    /**
     * eventType defaults to null, so callers that omit it report the event with a null event type.
     */
    fun trackEmailVerify(account: String, email: String?, emailType:String?, sendType:String?, subPage:String?, evevntType:String? = null) {
        reportManager?.reportEmailVerify(
                account, email, emailType, sendType, subPage, evevntType
        )
    }

    fun trackEmailVerifyForGuide(email: String, emailType:String, subPage: String?) {
        reportManager?.reportEmailVerifyForGuide(
                email, emailType, subPage
        )
    }

    fun trackPvResult(account: String, pvType: String, pvSubType:String?, eventType:String? = null) {
        reportManager?.reportPVResult(account, pvType, pvSubType, eventType)
    }

    fun trackPageBtnClick(pageType: String, btnName: String) {
        reportManager?.reportPageBtnClick(pageType, btnName)
    }

    fun trackPagePv(loginPage: Boolean, subPage:String) {
        // A null or empty subPage reports nothing at all.
        if (TextUtils.isEmpty(subPage)) {
            return
        }
        // The reported page name depends only on loginPage. The sub page is passed through
        // unchanged.
        val page = if (loginPage) StringFog.decrypt("") else StringFog.decrypt("")
        reportManager?.reportPagePV(page, subPage)

    }

    fun trackRestPwd(email: String?, resetWay: String, status: String?) {
        // The second argument of reportRestPwd is always passed as null from this method.
        reportManager?.reportRestPwd(email, null, resetWay, status)
    }
}
