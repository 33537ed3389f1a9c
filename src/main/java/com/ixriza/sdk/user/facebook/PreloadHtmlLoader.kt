package com.ixriza.sdk.user.facebook

import android.webkit.WebView
import com.ixriza.sdk.component.preload.v2.loadHandler.CommunityLoadHandler
import com.ixriza.sdk.component.preload.v2.loadHandler.FaqLoadHandler
import com.ixriza.sdk.component.preload.v2.loadHandler.TemplateLoadHandler
import com.ixriza.sdk.component.preload.v2.loadHandler.assetVersionReader
import com.ixriza.sdk.component.preload.v2.loadHandler.checkLoadable
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment
import com.ixriza.sdk.core.http.SdkHttpUrlManager
import java.io.File

/**
 * Loads one page (one session of the preload engine) from its template under cachePath: pages
 * under the config's faqH5 URL host through the FAQ handler, under communityH5 through the
 * community handler (both fall back to their bundled templates), any other page through a handler
 * without a bundled template. The handler follows the last URL loaded.
 */
class PreloadHtmlLoader(private val domain: String, private val cachePath: String) {

    private var handler: TemplateLoadHandler = handlerFor("")

    private fun handlerFor(url: String): TemplateLoadHandler {
        val production = IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.RELEASE
        return when {
            isUnder(url, "faqH5") -> FaqLoadHandler(cachePath, production)
            isUnder(url, "communityH5") -> CommunityLoadHandler(cachePath, production)
            else -> object : TemplateLoadHandler(cachePath, production) {}
        }
    }

    private fun isUnder(url: String, host: String): Boolean {
        val base = SdkHttpUrlManager.getBaseUrl(host)
        return base.isNotEmpty() && url.startsWith(base)
    }

    fun getBgColor(bgColor: String?): String = handler.getInnerBgColor(bgColor)

    fun loadHtml(web: WebView, url: String, domains: List<String>?, lang: String, safeAreaTop: Int?, titleHeight: Int?) {
        handler = handlerFor(url)
        handler.loadHtml(web, url, domains, lang, safeAreaTop, titleHeight)
    }

    fun getVersion(): String = assetVersionReader(cachePath)()

    fun resourceExist(): Boolean =
        checkLoadable(cachePath + File.separator + "Template" + File.separator + "index.html")()

    override fun toString() = "PreloadHtmlLoader($domain, $cachePath)"
}
