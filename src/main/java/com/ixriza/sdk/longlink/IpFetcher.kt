/*
 * Fetches the long-link server list over HTTP and passes the parsed IpItem list to the callback. A
 * failed request is routed into onSuccess as an empty JSON array. Parse errors are logged and
 * yield an empty list. Any empty result is replaced by one item built from the notification base
 * URL, so the callback does not receive an empty list.
 */
package com.ixriza.sdk.longlink

import android.util.Log
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.http.SdkHttpUrlManager
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.core.util.GsonUtil
import org.json.JSONArray

object IpFetcher {

    private val longlinkApiService by lazy {
        SdkHttpServiceFactory.createService(LongLinkApiService::class.java)
    }

    fun fetchIpList(callback: (List<IpItem>) -> Unit) {
        IxriZaHttp.execute<SdkHttpResult>({
            val bodyParam = SdkRequestBodyFactory.createRequestBody(emptyMap())
            longlinkApiService.fetchIpList(bodyParam)
        }, object : SdkHttpResultObserver(false) {
            override fun onFailed(e: Throwable?) {
                super.onFailed(e)
                // Treating failure as "[]" sends it down the same notification-address fallback as
                // an empty response.
                onSuccess("[]")
            }

            override fun onSuccess(t: String?) {
                val ipList = try {
                    val jsonArray = JSONArray(t ?: "[]")
                    (0 until jsonArray.length()).map {
                        // Each array element is read back as a JSON string and mapped to IpItem by
                        // Gson; missing elements default to "{}".
                        GsonUtil.fromJsonStr(
                            jsonArray.optString(it, "{}"),
                            IpItem::class.java
                        )
                    }
                } catch (e: Exception) {
                    LogUtil.e(Log.getStackTraceString(e))
                    // One bad element discards the whole list, not only that entry.
                    emptyList()
                }
                if (ipList.isEmpty()) {
                    //在没有配置longlink情况下使用notification的地址和端口
                    val notificationHost = SdkHttpUrlManager.getBaseUrl("notification")
                    // For a base URL such as "host:8080" this gives ip "host" and port 8080; a
                    // non-numeric port becomes 0.
                    val items = notificationHost.split(":")
                    val ipItem = IpItem().apply {
                        ip = items[0]
                        port = items[1].toIntOrNull() ?: 0
                        status = 1
                    }
                    callback(listOf(ipItem))
                } else {
                    callback(ipList)
                }
            }
        })
    }
}
