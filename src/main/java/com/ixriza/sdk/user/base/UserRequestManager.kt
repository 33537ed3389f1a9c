/*
 * Builds the OkHttpClient, base URL, Gson converter and RxJava2 call adapter from which the
 * user-center Retrofit service is made. The client copies the SDK's shared client settings and
 * adds an interceptor. On every request, that interceptor sets the current session id and device
 * id as headers when they are non-null. Because the values are read per request, a session that
 * changes after login is sent without rebuilding the client.
 */
package com.ixriza.sdk.user.base

import com.ixriza.sdk.component.http.config.GlobalHttpConfig
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.SdkHttpUrlManager
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.identifier.IxriZaIdentifier
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The user-center client: the SDK's HTTP client plus the caller's session and device headers,
 * by which the account backend knows who asks.
 */
class UserRequestManager private constructor() {

    companion object {
        /**
         * Host tag matched by the UrlHostTagName annotations of UserBaseApiService and passed to
         * SdkHttpUrlManager.getBaseUrl.
         */
        const val URL_HOST_NAME = "uc"
        const val HEADER_SESSION = "X-Session-Id"
        const val HEADER_DEVICE = "X-Device-Id"

        @JvmStatic
        val instance: UserRequestManager by lazy { UserRequestManager() }

        /** The call's own data as the JSON body. */
        @JvmStatic
        fun body(params: Map<String, Any?>): RequestBody =
            SdkRequestBodyFactory.createRequestBodyOriginal(params)
    }

    private val client: OkHttpClient by lazy {
        // newBuilder on the built shared client gives a separate builder, so the interceptor added
        // here does not reach the shared builder.
        GlobalHttpConfig.getInstance().okHttpClientBuilder.build().newBuilder()
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                // header replaces any existing value of that name; when the session id is null,
                // for example before any login, the header is left off.
                AccountManager.getInstance().sessionId?.let { builder.header(HEADER_SESSION, it) }
                deviceId()?.let { builder.header(HEADER_DEVICE, it) }
                chain.proceed(builder.build())
            }
            .build()
    }

    private fun deviceId(): String? =
        IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).deviceId

    fun getBaseUrl(): String = SdkHttpUrlManager.getBaseUrl(URL_HOST_NAME)

    fun getApiClient(): OkHttpClient = client

    fun getConverterFactory(): Converter.Factory = GsonConverterFactory.create()

    fun getCallAdapterFactory(): CallAdapter.Factory = RxJava2CallAdapterFactory.create()
}
