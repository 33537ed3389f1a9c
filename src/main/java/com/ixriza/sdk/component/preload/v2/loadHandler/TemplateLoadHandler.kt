package com.ixriza.sdk.component.preload.v2.loadHandler

import android.webkit.WebView
import com.ixriza.sdk.component.preload.v2.domain
import com.ixriza.sdk.component.preload.v2.query
import com.ixriza.sdk.component.util.tryCatch
import com.ixriza.sdk.component.util.tryCatchWithReturn
import java.io.File

/**
 * A [TemplateLoadHandler] is responsible for loading the specified content into a [WebView] according to the template files under the cache path.
 *
 * @param cachePath The path to the cache directory.
 * @property isProduction Whether the specified content is in the production environment; otherwise `&ENV=beta` is appended.
 */
abstract class TemplateLoadHandler(cachePath: String, private val isProduction: Boolean = true) {
    /** The path to the cached `index.html` template file. */
    private val indexPath = cachePath + File.separator + "Template" + File.separator + "index.html"

    /**
     * The version of the cached templates, resolved lazily.
     */
    private val versionLazy = lazy(assetVersionReader(cachePath))

    /**
     * Get the version of the cached templates.
     */
    private fun getAssetVersion() = versionLazy.value

    /**
     * The background color of the cached templates, resolved lazily.
     */
    private val bgColorLazy = lazy(assetBgColorReader(cachePath))

    /**
     * Get the background color of the cached templates.
     */
    private fun getAssetBgColor() = bgColorLazy.value

    /**
     * Get the inner background color with priority.
     *
     * @param innerBgColor The inner background color. Would be ignored if the asset background color is not empty.
     * @return The inner background color with priority.
     */
    open fun getInnerBgColor(innerBgColor: String? = null) = when {
        // A non-empty cached template color wins over the caller's value; otherwise innerBgColor
        // is used, or an empty string when that is null.
        getAssetBgColor().isNotEmpty() -> getAssetBgColor()
        innerBgColor != null -> innerBgColor
        else -> ""
    }

    /**
     * Build the parameter string for the requesting URL.
     * <br/>
     * Example: `lang=en&safeAreaTop=0&titleHeight=0&ENV=beta`.
     *
     * @param lang The language code.
     * @param safeAreaTop The safe area top(In point) of the screen.
     * @param titleHeight The title height(In point) of the screen.
     *
     * @return The parameter string.
     */
    private fun buildQueryParams(
        lang: String,
        safeAreaTop: Int? = 0,
        titleHeight: Int? = 0
    ): String {
        // Null insets are sent as 0. Example: lang "en", safeAreaTop null, titleHeight 44 and not
        // production give lang=en&safeAreaTop=0&titleHeight=44&ENV=beta.
        var parameters = "lang=$lang&safeAreaTop=${safeAreaTop ?: 0}&titleHeight=${titleHeight ?: 0}"
        if (!isProduction) {
            parameters += "&ENV=beta"
        }
        return parameters
    }

    /**
     * Append the extra queries to format the request URL.
     *
     * @param fallback The extra parameter value, such as the template version.
     * @param query The query string of the URL request, used as is when no combined value is produced.
     *
     * @return The extra queries prefixed with `&`, or an empty string.
     */
    private fun appendExtraQuery(fallback: String, query: String): String {
        // A null result falls back to the raw request query. An empty result yields nothing, so no
        // dangling "&" is appended.
        var extraString = tryCatchWithReturn(extraQueryTask(fallback, query, this)) ?: query
        return when (extraString.isEmpty()) {
            true -> ""
            else -> "&$extraString"
        }
    }

    /**
     * Load a given [url] into the [web] view.
     *
     * @param web The [WebView] for loading the url into.
     * @param url The URL of the request.
     * @param availableDomains The domains whose URLs get the query parameters appended.
     * @param lang The language for displaying the content.
     * @param safeAreaTop The safe area top(In point) of the screen.
     * @param titleHeight The title height(In point) of the screen.
     */
    open fun loadHtml(
        web: WebView,
        url: String,
        availableDomains: List<String>?,
        lang: String,
        safeAreaTop: Int? = 0,
        titleHeight: Int? = 0
    ) {
        tryCatch {
            val finalURL =
                if (availableDomains != null && availableDomains.contains(url.domain)) {
                    // Only URLs on a listed domain get the parameters. "&" joins them to an
                    // existing query and "?" starts a new one. A null list leaves the URL
                    // unchanged.
                    url + (if (url.query.isNotEmpty()) "&" else "?") + buildQueryParams(
                        lang,
                        safeAreaTop,
                        titleHeight
                    )
                } else {
                    url
                }
            // Load order is the cached index.html, then the built-in template, and only when
            // neither exists the request URL itself.
            if (File(indexPath).exists()) {
                // The cached template gets its own asset version as the fallback, while the
                // built-in template below uses getExtraParams.
                web.loadUrl(
                    "file://$indexPath?${buildQueryParams(lang, safeAreaTop, titleHeight)}${
                        appendExtraQuery(
                            getAssetVersion(),
                            url.query
                        )
                    }"
                )
            } else {
                // A null template URL means there is no built-in template, so the request URL is
                // loaded directly.
                getTemplateUrl()?.let {
                    web.loadUrl(
                        "$it?${buildQueryParams(lang, safeAreaTop, titleHeight)}${
                            appendExtraQuery(
                                getExtraParams(),
                                url.query
                            )
                        }"
                    )
                } ?: web.loadUrl(finalURL)
            }
        }
    }

    /**
     * Get the URL of the built-in templates.
     *
     * @return An URL to the built-in templates, or `null` if there are none.
     */
    open fun getTemplateUrl(): String? {
        // Handlers that keep this default load the request URL when no cached template exists.
        return null
    }

    /**
     * Get the extra parameter value appended to the built-in template URL.
     *
     * @return The extra parameter value.
     */
    open fun getExtraParams(): String {
        return ""
    }

    /**
     * Check whether the path is loadable through the [WebView].
     *
     * @param path File path of the HTML.
     * @return `true` if the path can be loaded.
     * @see tryCatchWithReturn
     */
    private fun isLoadable(path: String): Boolean {
        return tryCatchWithReturn(checkLoadable(path)) ?: false
    }

    /**
     * Check if the load handler is available by the existence of the cached `index.html` file or a built-in template URL.
     *
     * @return `true` if the load handler is available.
     * @see tryCatchWithReturn
     */
    fun isAvailable(): Boolean {
        // A null check result counts as unavailable. Overrides that return a non-null template URL
        // make this always true.
        return tryCatchWithReturn {
            File(indexPath).exists() || getTemplateUrl() != null
        } ?: false
    }
}
