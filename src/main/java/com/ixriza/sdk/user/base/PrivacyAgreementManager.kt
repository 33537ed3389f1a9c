package com.ixriza.sdk.user.base

import com.ixriza.sdk.core.serverconfig.ServerConfigManager

/**
 * The privacy policy and terms of service the login screens link to, as the SDK's server
 * config gives them; the acceptance box shows only when the server asks for it.
 */
object PrivacyAgreementManager {

    @JvmStatic
    fun getActualPrivacyUrl(): String = ServerConfigManager.instance.serverConfig.privacyUrl ?: ""

    @JvmStatic
    fun getActualServiceUrl(): String = ServerConfigManager.instance.serverConfig.serviceUrl ?: ""

    @JvmStatic
    fun isPrivacyAgreementLayoutVisible(): Boolean =
        ServerConfigManager.instance.serverConfig.isShowPrivacyAgreement
}
