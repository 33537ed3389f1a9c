package com.ixriza.sdk.component.preload.v2.loadHandler

import com.ixriza.sdk.component.util.LogUtil
import java.io.File
import org.json.JSONObject

/** A cached template's version.json, read when the returned task runs; "" when it is absent. */
fun assetVersionReader(cachePath: String): () -> String = { readVersionJson(cachePath, "version") }

/** A cached template's background colour from its version.json; "" when absent. */
fun assetBgColorReader(cachePath: String): () -> String = { readVersionJson(cachePath, "bgColor") }

private fun readVersionJson(cachePath: String, key: String): String {
    val file = File(cachePath + File.separator + "version.json")
    return if (file.isFile) JSONObject(file.readText()).optString(key) else ""
}

/**
 * The query a template page gets besides the SDK's own parameters: the request's query, then the
 * template version (fallback) as "templateVersion" when there is one.
 */
fun extraQueryTask(fallback: String, query: String, handler: TemplateLoadHandler): () -> String = {
    val version = if (fallback.isEmpty()) "" else "templateVersion=$fallback"
    val extra = listOf(query, version).filter { it.isNotEmpty() }.joinToString("&")
    LogUtil.d("${handler.javaClass.simpleName} extra query $extra")
    extra
}

/** Whether a file exists at the path and can be read. */
fun checkLoadable(path: String): () -> Boolean = { File(path).let { it.isFile && it.canRead() } }
