package com.ixriza.sdk.component.preload.v2.loadHandler

import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.tryCatchFinallyWithReturn
import java.io.InputStream
import org.json.JSONObject

/**
 * A [CommunityLoadHandler] is responsible for loading the Community content based on different scenarios.
 * It will load the url directly if not available and also load the template URL if the template is available.
 *
 * @param cachePath The path to the cache directory.
 */
class CommunityLoadHandler(cachePath: String, isProduction: Boolean) :
    TemplateLoadHandler(cachePath, isProduction) {

    /**
     * A non-empty color from the base class wins. Only then is bgColor read from the bundled
     * version.json. A missing key or a null result gives an empty string.
     */
    override fun getInnerBgColor(innerBgColor: String?): String {
        if (super.getInnerBgColor(innerBgColor).isNotEmpty()) {
            return super.getInnerBgColor(innerBgColor)
        }
        // This is declared outside the task so the finally block can close it.
        var inputS: InputStream? = null
        return tryCatchFinallyWithReturn(task = {
            val path = "preload/community/version.json"
            inputS = AppUtil.getContext().assets.open(path)
            val reader = inputS?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
            val json = JSONObject(reader)
            json.optString("bgColor")
        }, finally = {
            inputS?.close()
        }) ?: ""
    }

    /**
     * This is never null, so isAvailable is always true and loadHtml never loads the request URL
     * directly.
     */
    override fun getTemplateUrl(): String {
        return "file:///android_asset/preload/community/template/index.html"
    }

    /**
     * The bundled version is appended as the fallback value to the built-in template URL. It is
     * empty when the key is missing.
     */
    override fun getExtraParams(): String {
        var inputS: InputStream? = null
        return tryCatchFinallyWithReturn(task = {
            val path = "preload/community/version.json"
            inputS = AppUtil.getContext().assets.open(path)
            val reader = inputS?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
            val json = JSONObject(reader)
            json.optString("version")
        }, finally = {
            inputS?.close()
        }) ?: ""
    }
}
