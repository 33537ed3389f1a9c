/*
 * Builds a fixed table of login platform descriptors once, then matches it against the login type
 * list in the SDK config on each call. The init block fills loginTypeOrder.
 * getIntegratedLoginTypeInfoList joins that table with the config list and sorts the result by
 * order, and the lookup and third-party methods build on that result. The has… checks read the
 * config list directly, so they also count names that have no table entry.
 */
package com.ixriza.sdk.user.base

import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.user.base.model.LoginTypeInfo

object LoginTypeMananger {

    // Display order and resources of every supported login platform, keyed by platform name
    private val loginTypeOrder: Map<String, LoginTypeInfo>

    /**
     * Each entry is stored under a platform key; if a key repeats, the later put replaces the
     * earlier entry. The order entries are added in does not matter to callers, since the list
     * method walks the config list and sorts by order.
     */
    init {
        val map = mutableMapOf<String, LoginTypeInfo>()
        LoginTypeInfo(
            1F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_email,
            R.string.sdk_uc_login_btn_email,
            R.string.sdk_uc_reg_btn_email
        ).run {
            map[StringFog.decrypt("")] = this
        }
        LoginTypeInfo(
            2F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_email,
            R.string.sdk_uc_login_btn_email,
            R.string.sdk_uc_reg_btn_email,
            R.drawable.uc_icon_phone,
            R.drawable.uc_icon_phone,
            iconDarkId = R.drawable.uc_icon_phone
        ).run {
            map[StringFog.decrypt("")] = this
        }
        LoginTypeInfo(
            3F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_fb,
            R.string.sdk_uc_login_btn_fb,
            R.string.sdk_uc_reg_btn_fb,
            R.drawable.uc_icon_fb,
            R.drawable.uc_icon_fb_portrait,
            iconDarkId = R.drawable.uc_icon_fb_white,
            buttonSelectorId = R.drawable.uc_bind_facebook_button_bg_selector,
            textColorId = R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
        ).run {
            map[StringFog.decrypt("")] = this
        }
        LoginTypeInfo(
            4F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_gg,
            R.string.sdk_uc_login_btn_gg,
            R.string.sdk_uc_reg_btn_gg,
            R.drawable.uc_icon_gg,
            R.drawable.uc_icon_gg,
            iconDarkId = R.drawable.uc_icon_gg,
            textColorId = R.color.uc_bind_thirdparty_vertical_list_item_text_black_selector
        ).run {
            map[StringFog.decrypt("")] = this
        }
        LoginTypeInfo(
            5F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_tw,
            R.string.sdk_uc_login_btn_tw,
            R.string.sdk_uc_reg_btn_tw,
            R.drawable.uc_icon_twitter,
            R.drawable.uc_icon_twitter_portrait,
            iconDarkId = R.drawable.uc_icon_twitter_white,
            buttonSelectorId = R.drawable.uc_bind_twitter_button_bg_selector,
            textColorId = R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
        ).run {
            map[StringFog.decrypt("")] = this
        }
        LoginTypeInfo(
            6F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_qq,
            R.string.sdk_uc_login_btn_qq,
            R.string.sdk_uc_reg_btn_qq,
            R.drawable.uc_icon_qq,
            R.drawable.uc_icon_qq_portrait,
            iconDarkId = R.drawable.uc_icon_qq_white,
            buttonSelectorId = R.drawable.uc_bind_qq_button_bg_selector,
            textColorId = R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
        ).run {
            map[StringFog.decrypt("")] = this
        }
        LoginTypeInfo(
            7F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_wx,
            R.string.sdk_uc_login_btn_wx,
            R.string.sdk_uc_reg_btn_wx,
            R.drawable.uc_icon_wx,
            R.drawable.uc_icon_wx_portrait,
            iconDarkId = R.drawable.uc_icon_wx_white,
            buttonSelectorId = R.drawable.uc_bind_wechat_button_bg_selector,
            textColorId = R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
        ).run {
            map[StringFog.decrypt("")] = this
        }
        LoginTypeInfo(
            8F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_hw,
            R.string.sdk_uc_login_btn_hw,
            R.string.sdk_uc_reg_btn_hw,
            R.drawable.uc_icon_hw,
            R.drawable.uc_icon_hw_portrait,
            iconDarkId = R.drawable.uc_icon_hw_white,
            buttonSelectorId = R.drawable.uc_bind_huawei_button_bg_selector,
            textColorId = R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
        ).run {
            map[StringFog.decrypt("")] = this
        }
        LoginTypeInfo(
            9F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_ins,
            R.string.sdk_uc_login_btn_ins,
            R.string.sdk_uc_reg_btn_ins
        ).run {
            map[StringFog.decrypt("")] = this
        }
        LoginTypeInfo(
            10F,
            StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_gc,
            R.string.sdk_uc_login_btn_gc,
            R.string.sdk_uc_reg_btn_gc,
            R.drawable.uc_icon_gc,
            R.drawable.uc_icon_gc_portrait,
            iconDarkId = R.drawable.uc_icon_gc
        ).run {
            map[StringFog.decrypt("")] = this
        }
        // Nothing in this object writes to the map after init; it is read only through the Map
        // type.
        loginTypeOrder = map
    }

    /**
     * Walks the config list in its own order and keeps only names that have a table entry. Unknown
     * names are dropped, a name listed twice gives two entries, and a null list gives an empty
     * result. sortedBy is stable, so equal orders keep config order. Example: config [B, A] with
     * A.order 1 and B.order 3 gives [A, B].
     */
    fun getIntegratedLoginTypeInfoList(): List<LoginTypeInfo> {
        // The config is read on every call, so any change to it shows up without caching here.
        val ucLoginType = SDKConfigManager.getSDKConfig().ucLoginType
        val list = ArrayList<LoginTypeInfo>()
        ucLoginType?.forEach { platformSource ->
            loginTypeOrder[platformSource]?.let {
                list.add(it)
            }
        }
        return list.sortedBy { it.order }
    }

    /**
     * Rebuilds the list each time and matches on each entry's platform field, not on the map key.
     * Returns null when the name is unknown or not configured.
     */
    fun getIntegratedLoginTypeByName(name: String): LoginTypeInfo? {
        return getIntegratedLoginTypeInfoList().firstOrNull {
            it.platform == name
        }
    }

    fun getIntegratedThirdParties(): List<LoginTypeInfo> {
        return getIntegratedLoginTypeInfoList().filter {
            // Excludes the two platforms whose keys are compared here and keeps the other
            // configured entries.
            it.platform != StringFog.decrypt("") && it.platform != StringFog.decrypt("")
        }.sortedBy { it.order }
    }

    /**
     * Checks the raw config list, not the table, so a configured key counts even without a
     * LoginTypeInfo entry. A null list gives false.
     */
    fun hasEmailIntegrated(): Boolean {
        val ucLoginType = SDKConfigManager.getSDKConfig().ucLoginType
        return ucLoginType?.any { it == StringFog.decrypt("") } ?: false
    }

    fun hasMobileIntegrated(): Boolean {
        val ucLoginType = SDKConfigManager.getSDKConfig().ucLoginType
        return ucLoginType?.any { it == StringFog.decrypt("") } ?: false
    }

    /**
     * True when either of two keys is configured.
     */
    fun hasPassportIntegrated(): Boolean {
        val ucLoginType = SDKConfigManager.getSDKConfig().ucLoginType
        return ucLoginType?.any { it == StringFog.decrypt("") || it == StringFog.decrypt("") } ?: false
    }

    fun hasThirdPartyIntegrated(): Boolean {
        val ucLoginType = SDKConfigManager.getSDKConfig().ucLoginType
        // Any configured name that differs from both keys counts, even one with no table entry, so
        // this can be true while getIntegratedThirdParties returns an empty list.
        return ucLoginType?.any { it != StringFog.decrypt("") && it != StringFog.decrypt("") } ?: false
    }
}
