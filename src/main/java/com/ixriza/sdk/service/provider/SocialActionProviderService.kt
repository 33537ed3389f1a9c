package com.ixriza.sdk.service.provider

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The social module's service to the rest of the SDK, found through ServiceLocator (none when the
 * social module is not packaged).
 */
interface SocialActionProviderService : IProvider {

    /** Opens the social module's account deletion flow. */
    fun showAccountLogout(activity: Activity, tag: String)

    fun getCommunityUnreadMsgCount()

    fun getFAQUnreadMsgCount()

    fun getEventNoticeUnreadMsgCount()

    fun getQuestionnaireData()
}
