/*
 * Maps a hashed URL key to a preload session and sends WebView page loads through those sessions.
 * The Builder fills the map with sessions that have no cache path, sets the preload switch and
 * parses a JSON version list. build() then runs two steps in order on an IO coroutine: it deletes
 * cache folders whose names are not keys of that list, then reuses or refreshes each listed folder
 * by comparing its version.json. loadHtml, getBgColor and hasLocalResource read the same map, and
 * loadHtml adds a session for an unknown URL.
 */
package com.ixriza.sdk.component.preload.v2

import android.net.Uri
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixriza.sdk.component.util.EncryptUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.tryCatchWithReturn
import java.io.File
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.jvm.JvmStatic

object SonicEngineV2 {

    private const val TAG = "SonicEngineV2:"

    private val scope = CoroutineScope(CoroutineName("SonicEngineV2") + Dispatchers.IO)

    private var enable = true

    /**
     * Keyed by parseUri output, which is also the cache folder name under
     * ResourceManager.FOLDER_PATH, so folder deletion and session removal share one key.
     */
    private val sessionMap = hashMapOf<String, SonicSessionV2>()

    private var preloadConfig = listOf<VersionInfo>()

    /**
     * A folder whose version.json "version" matches is reused as is; otherwise
     * ResourceManager.updateResource supplies a path, and an empty result falls back to the
     * folder's own path.
     */
    private suspend fun checkVersionInfo(versionInfoList: List<VersionInfo>) {
        versionInfoList.forEach {
            val file = File(ResourceManager.FOLDER_PATH + parseUri(it.url))
            if (file.exists()) {
                if (file.listFiles()?.firstOrNull { file -> file.name == "version.json" }?.readText()?.let { string ->
                        JSONObject(string).optString("version") == it.version
                    } == true) {
                    LogUtil.d("$TAG checkVersionInfo same version ${file.absolutePath}")
                    sessionMap[parseUri(it.url)] = SonicSessionV2(it.url.domain, file.absolutePath)
                    return@forEach
                }
            } else {
                // With no folder on disk, a session that already reports the requested version is
                // kept and nothing is updated.
                if (sessionMap[parseUri(it.url)]?.getInnerVersion() == it.version) return@forEach
                file.mkdirs()
            }

            // Also reached when the folder exists but has no version.json or holds a different
            // version.
            val filePath = ResourceManager.updateResource(it, file.name)
            if (filePath.isNotEmpty()) {
                sessionMap[parseUri(it.url)] = SonicSessionV2(it.url.domain, filePath)
            } else {
                sessionMap[parseUri(it.url)] = SonicSessionV2(it.url.domain, file.absolutePath)
            }
        }
    }

    private fun fetchConfigFile(): SonicEngineV2 {
        LogUtil.d("$TAG fetchConfigFile $preloadConfig")
        // With an empty config no cleanup runs, so old cache folders stay on disk.
        if (preloadConfig.isEmpty()) return this
        // build() returns before this coroutine finishes, so calls made right after it may still
        // see the old map.
        scope.launch {
            subtractFile()
            checkVersionInfo(preloadConfig)
        }
        return this
    }

    @JvmStatic
    fun getBgColor(url: String, ogsBgColor: String?): String {
        return tryCatchWithReturn {
            // Tries the session's color, then the passed color, then an empty string; the outer
            // elvis gives the same fallback if the wrapped block yields null.
            sessionMap[parseUri(url)]?.getInnerBgColor(ogsBgColor) ?: ogsBgColor ?: ""
        } ?: ogsBgColor ?: ""
    }

    @JvmStatic
    fun hasLocalResource(url: String): Boolean {
        return tryCatchWithReturn {
            sessionMap[parseUri(url)]?.localResourceExist() ?: false
        } ?: false
    }

    @JvmStatic
    fun loadHtml(
        web: WebView, url: String, cookies: List<String>?, lang: String, width: Int? = 0, height: Int? = 0
    ) {
        if (url.isEmpty()) return
        LogUtil.d("$TAG requestResponse $url $enable ${sessionMap[parseUri(url)]} ${parseUri(url)} $sessionMap")
        // When preloading is off, the URL loads directly and the map is left unchanged.
        if (enable) {
            // An unknown URL gets a session pointing at its expected cache folder, and that
            // session is stored so later calls reuse it.
            sessionMap[parseUri(url)]?.loadHtml(web, url, cookies, lang, width, height) ?: SonicSessionV2(
                url.domain, ResourceManager.FOLDER_PATH + parseUri(
                    url
                )
            ).also {
                it.loadHtml(web, url, cookies, lang, width, height)
                sessionMap[parseUri(url)] = it
            }
        } else {
            web.loadUrl(url)
        }
    }

    // Cache key: md5 of scheme + host, plus the path unless it is empty or "/"
    private fun parseUri(urlStr: String): String {
        if (urlStr.isEmpty()) return ""
        return tryCatchWithReturn {
            val url = Uri.parse(urlStr)
            val fullPath = if (url.path?.isEmpty() != true && url.path != "/") {
                StringBuilder().append(url.scheme).append(url.host).append(url.path).toString()
            } else {
                StringBuilder().append(url.scheme).append(url.host).toString()
            }
            EncryptUtil.md5(fullPath) ?: ""
        } ?: ""
    }

    /**
     * Anything in the cache folder whose name is not a config key is deleted, and the matching map
     * entry is removed with it.
     */
    private fun subtractFile() {
        val file = File(ResourceManager.FOLDER_PATH)
        if (!file.exists()) {
            file.mkdirs()
        }
        val filesNameList = file.listFiles()?.map { it.name }
        val preloadConfigFileName = preloadConfig.map { parseUri(it.url) }
        // Example: folders k1 and k2 with config keys {k1} delete k2 only.
        filesNameList?.minus(preloadConfigFileName.toSet())?.let { names ->
            ResourceManager.deleteFiles(names.map { ResourceManager.FOLDER_PATH + it })
            names.forEach {
                sessionMap.remove(it)
            }
        }
    }

    class Builder {
        fun setSupportUrl(url: String): Builder {
            // This entry has no cache path; checkVersionInfo replaces it when the same URL appears
            // in the config.
            sessionMap[parseUri(url)] = SonicSessionV2(url.domain)
            return this
        }

        fun setSocialUrl(url: String): Builder {
            sessionMap[parseUri(url)] = SonicSessionV2(url.domain)
            return this
        }

        fun enablePreload(enable: Boolean): Builder {
            // loadHtml reads this on every call, so a change takes effect even after build().
            SonicEngineV2.enable = enable
            return this
        }

        fun setPreloadConfig(config: String?): Builder {
            if (config == null) return this
            tryCatchWithReturn {
                // If fromJson throws, the assignment is skipped and the earlier list remains.
                preloadConfig = Gson().fromJson(
                    config, object : TypeToken<List<VersionInfo>>() {}.type
                )
            }
            return this
        }

        fun build() {
            // Uses the values set so far, so this should be the last Builder call.
            fetchConfigFile()
        }
    }

    internal suspend fun testCheckVersionInfo(versionInfoList: List<VersionInfo>) {
        checkVersionInfo(versionInfoList)
    }

    internal fun testParseUri(urlStr: String) = parseUri(urlStr)

    internal fun testSubtractFile() {
        subtractFile()
    }
}
