package com.ixriza.sdk.component.preload.v2.loadHandler

import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.tryCatchFinallyWithReturn
import java.io.InputStream
import org.json.JSONObject

/**
 * A [FaqLoadHandler] is responsible for loading the FAQ content based on different input parameters.
 * It will load the url directly if not available and also load the template URL if the template is available.
 *
 * @param cachePath The path to the cache directory.
 */
class FaqLoadHandler(cachePath: String, isProduction: Boolean) :
    TemplateLoadHandler(cachePath, isProduction) {

    /**
     * The base class color takes priority. Only when it is empty is bgColor read from the bundled
     * FAQ version.json. A missing key or a null result yields an empty string.
     */
    override fun getInnerBgColor(innerBgColor: String?): String {
        if (super.getInnerBgColor(innerBgColor).isNotEmpty()) {
            return super.getInnerBgColor(innerBgColor)
        }
        // This is kept outside the task so the finally block can close the stream.
        var inputS: InputStream? = null
        return tryCatchFinallyWithReturn(task = {
            val path = "preload/faq/version.json"
            inputS = AppUtil.getContext().assets.open(path)
            val reader = inputS?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
            val json = JSONObject(reader)
            json.optString("bgColor")
        }, finally = {
            inputS?.close()
        }) ?: ""
    }

    /**
     * This is always non-null, so the handler is always available and never loads the request URL
     * directly.
     */
    override fun getTemplateUrl(): String {
        return "file:///android_asset/preload/faq/template/index.html"
    }

    /**
     * This is the bundled FAQ version used as the extra query value for the built-in template. It
     * is empty if the key is absent.
     */
    override fun getExtraParams(): String {
        var inputS: InputStream? = null
        return tryCatchFinallyWithReturn(task = {
            val path = "preload/faq/version.json"
            inputS = AppUtil.getContext().assets.open(path)
            val reader = inputS?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
            val json = JSONObject(reader)
            json.optString("version")
        }, finally = {
            inputS?.close()
        }) ?: ""
    }
}
