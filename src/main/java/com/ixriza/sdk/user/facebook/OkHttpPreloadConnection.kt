/*
 * Runs each preload download as a blocking OkHttp call, keeping the open response for its body
 * stream and the reason of the last failure.
 */
package com.ixriza.sdk.user.facebook

import com.ixriza.sdk.component.preload.connection.PreloadConnection
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** A preload download through OkHttp; one request at a time. */
class OkHttpPreloadConnection(private val client: OkHttpClient) : PreloadConnection {

    private var response: Response? = null
    private var error: String? = null

    override fun connect(url: String) {
        // Closes any earlier response first, so a previous body is not left open.
        disconnect()
        error = null
        try {
            val answer = client.newCall(Request.Builder().url(url).build()).execute()
            if (answer.isSuccessful) {
                response = answer
            } else {
                error = "HTTP ${answer.code}"
                // A failed answer is closed at once; inputStream then yields null and lastError
                // holds for example "HTTP 404".
                answer.close()
            }
        } catch (e: Exception) {
            error = e.toString()
        }
    }

    override fun inputStream(): InputStream? = response?.body?.byteStream()

    override fun lastError(): String? = error

    override fun disconnect() {
        response?.close()
        response = null
    }
}
