package com.ixriza.sdk.core.serverconfig

import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.http.SdkHttpUrlManager
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.SdkUrlInterceptor
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.user.facebook.ServerConfigLoadedEvent
import io.reactivex.Observable
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Holds the server config; its defaults until the server's arrives. The SDK's init
 * (CoreModuleService) loads it from the SDK's backend, on the config's "config" URL host; once it
 * is kept here, ServerConfigLoadedEvent is posted on the EventBus. A failed load keeps the defaults.
 */
class ServerConfigManager private constructor() {

    var serverConfig: ServerConfig = defaultServerConfig()

    fun defaultServerConfig(): ServerConfig = ServerConfig()

    fun loadServerConfig() {
        IxriZaHttp.execute({
            IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(URL_HOST_NAME), ServerConfigApiService::class.java)
                .getServerConfig(SdkRequestBodyFactory.createRequestBody(HashMap()))
        }, object : SdkHttpResultObserver(false) {
            override fun onSuccess(result: String) {
                serverConfig = GsonUtil.fromJsonStr(result, ServerConfig::class.java) ?: defaultServerConfig()
                EventBus.getDefault().post(ServerConfigLoadedEvent())
            }
        })
    }

    interface ServerConfigApiService {
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = URL_HOST_NAME)
        @POST("getServerConfig")
        fun getServerConfig(@Body body: RequestBody): Observable<SdkHttpResult>
    }

    companion object {
        const val URL_HOST_NAME = "config"

        private val holder: ServerConfigManager by lazy { ServerConfigManager() }

        @get:JvmName("instance")
        val instance: ServerConfigManager
            get() = holder

        @JvmStatic
        fun getInstance(): ServerConfigManager = holder
    }
}
