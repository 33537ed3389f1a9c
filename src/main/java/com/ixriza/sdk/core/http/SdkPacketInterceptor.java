/*
 * Rewrites traffic on both sides of the chain. The request body is serialised into a buffer, read
 * as UTF-8 and replaced by its encrypted text under the original content type. After proceeding, a
 * marked response body is read whole, decrypted and rebuilt. SdkHttpUtil's two checks decide which
 * messages are touched, and a crypto failure surfaces as IOException so OkHttp reports it like a
 * network error.
 */
package com.ixriza.sdk.core.http;

import com.ixriza.sdk.core.util.StringUtilsKt;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Encrypted packets: a request marked by SdkHttpUtil's encrypt header has its body encrypted with
 * the app key (StringUtils' encrypt); a response marked as encrypted has its body decrypted.
 * Other requests and responses pass unchanged.
 */
public class SdkPacketInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (SdkHttpUtil.isRequestEncryptPacket(request) && body != null) {
            Buffer buffer = new Buffer();
            // writeTo serialises the whole body into memory, so the plain text can be read and
            // encrypted in one piece.
            body.writeTo(buffer);
            String encrypted;
            try {
                encrypted = StringUtilsKt.encrypt(buffer.readUtf8());
            } catch (Exception e) {
                // Wrapped because intercept may only throw IOException as a checked exception; the
                // cause keeps the original error.
                throw new IOException("request encryption failed", e);
            }
            // The method is kept and only the body is swapped. A request without a body, such as a
            // GET, skips this block because body is null.
            request = request.newBuilder()
                    .method(request.method(), RequestBody.create(encrypted, body.contentType()))
                    .build();
        }
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (SdkHttpUtil.isResponseDecryptPacket(response) && responseBody != null) {
            // Read before string() consumes the body, so the rebuilt body keeps the server's media
            // type.
            MediaType contentType = responseBody.contentType();
            String decrypted;
            try {
                // string() reads and closes the original body, so the response must be rebuilt
                // with a fresh body holding the decrypted text.
                decrypted = StringUtilsKt.decrypt(responseBody.string());
            } catch (Exception e) {
                throw new IOException("response decryption failed", e);
            }
            response = response.newBuilder().body(ResponseBody.create(decrypted, contentType)).build();
        }
        return response;
    }
}
