package com.ixriza.sdk.user.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.http.SdkHttpUrlManager

/**
 * The help (FAQ) pages the user-center screens link to: web pages on the config's "faqH5" URL
 * host, opened in the browser at the topic (tag) of the screen. A birthday is changed through
 * the help pages only.
 */
object FAQServiceManager {

    private const val FAQ_HOST = "faqH5"
    private const val TAG_MODIFY_BIRTHDAY = "modifyBirthday"

    @JvmStatic
    fun showFAQForCloseSecurityPwd(activity: Activity?, tag: String?) = showFAQ(activity, tag)

    @JvmStatic
    fun showFAQForSetting(activity: Activity?, tag: String?) = showFAQ(activity, tag)

    @JvmStatic
    fun showModifyBirthDay(activity: Activity?) = showFAQ(activity, TAG_MODIFY_BIRTHDAY)

    private fun showFAQ(activity: Activity?, tag: String?) {
        val base = SdkHttpUrlManager.getBaseUrl(FAQ_HOST)
        if (activity == null || base.isEmpty()) {
            LogUtil.e("no FAQ page: no activity or no faqH5 URL host")
            return
        }
        val uri = Uri.parse(base).buildUpon().apply { if (!tag.isNullOrEmpty()) appendQueryParameter("tag", tag) }.build()
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            LogUtil.e("no browser for the FAQ page: $e")
        }
    }
}
