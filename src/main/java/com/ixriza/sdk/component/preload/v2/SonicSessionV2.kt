/*
 * Wraps one PreloadHtmlLoader for a domain and cache path and forwards page loads, background
 * color, version and resource-existence queries to it.
 */
package com.ixriza.sdk.component.preload.v2

import android.webkit.WebView
import com.ixriza.sdk.user.facebook.PreloadHtmlLoader

class SonicSessionV2(private val domain: String, private val cachePath: String = "") {

    /**
     * Built on first use, so sessions that are only registered create no loader.
     */
    private val loader: PreloadHtmlLoader by lazy {
        PreloadHtmlLoader(domain, cachePath)
    }

    fun getInnerBgColor(bgColor: String?): String {
        return loader.getBgColor(bgColor)
    }

    fun loadHtml(
        web: WebView, url: String, cookies: List<String>?, lang: String, width: Int? = 0, height: Int? = 0
    ) {
        loader.loadHtml(web, url, cookies, lang, width, height)
    }

    fun getInnerVersion(): String = loader.getVersion()

    fun localResourceExist() = loader.resourceExist()
}
