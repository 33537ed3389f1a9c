/*
 * OkHttp interceptor that takes a host tag from the UrlHostTagName annotation on the Retrofit
 * service method behind each request. It may rewrite the user-center host from server config, then
 * sends the request with retries whose count and delay come from GlobalHttpConfig. When
 * SdkHttpUrlManager gives the tag both a primary and a retry base URL, one extra attempt is
 * allowed, and from the second attempt on the request goes to the candidate host. If the last
 * attempt threw, the error is reported through IxriZaLogger and rethrown. Otherwise the last
 * response is returned, even when it is unsuccessful.
 */
package com.ixriza.sdk.core.http;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.StringDecoder;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

public class SdkUrlInterceptor implements Interceptor {

    /**
     * Placed on a Retrofit service method to name the host tag used to look up base URLs. It needs
     * runtime retention so the interceptor can read it by reflection.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface UrlHostTagName {

        String hostTagName();

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Retrofit attaches an Invocation tag to the requests it creates. Requests built elsewhere
        // have no tag, get an empty host tag, and so never have their host replaced.
        Invocation methodTag = request.tag(Invocation.class);
        UrlHostTagName urlHostTagName = methodTag == null ? null
                : methodTag.method().getAnnotation(UrlHostTagName.class);
        String host = urlHostTagName != null ? urlHostTagName.hostTagName() : null;
        if (host == null) {
            host = "";
        }
        // The URL is captured before the user-center rewrite, so the candidate-host URL is later
        // built from this one rather than from the rewritten one.
        String requestUrl = request.url().toString();

        String primaryHost = SdkHttpUrlManager.getBaseUrl(host);
        String candidateHost = SdkHttpUrlManager.getRetryBaseUrl(host);
        //允许替换主机时，主机标签、主机与候选主机都不能为空
        boolean isAllowReplaceHost = !TextUtils.isEmpty(host)
                && !TextUtils.isEmpty(primaryHost)
                && !TextUtils.isEmpty(candidateHost);

        //请求次数取全局重试次数，允许替换主机时再加1
        int ifMayRepeatCount = GlobalHttpConfig.getInstance().getRetryCount();
        if (isAllowReplaceHost) {
            ifMayRepeatCount++;
        }
        long retryDelay = GlobalHttpConfig.getInstance().getRetryDelay();

        Response response = null;
        // repeatCount counts attempts, starting at 1 for the first call, which always happens.
        // Example: a retry count of 2 with a candidate host gives 3 attempts (primary, candidate,
        // candidate), while a retry count of 0 without one gives a single attempt.
        int repeatCount = 1;
        IOException exception = null;
        try {
            request = replaceUserCenterDomains(request, host, requestUrl);
            response = chain.proceed(request);
        } catch (IOException e) {
            exception = e;
        }
        // Keeps going while attempts remain and the last attempt either threw or returned a
        // non-2xx status.
        while (repeatCount < ifMayRepeatCount && (response == null || !response.isSuccessful())) {
            SystemClock.sleep(retryDelay);
            // OkHttp makes no new request while the failed response is still open.
            if (response != null) {
                response.close();
            }

            repeatCount++;
            if (isAllowReplaceHost && repeatCount == 2) {
                //第一次重试使用候选主机
                HttpUrl newUrl = HttpUrl
                        .parse(requestUrl.replace(primaryHost, candidateHost));
                // String.replace swaps every occurrence of the primary host, and leaves the URL
                // unchanged if it does not occur. If the result cannot be parsed, this attempt
                // makes no call but still counts.
                if (newUrl == null) {
                    continue;
                }
                request = request.newBuilder().url(newUrl).build();
            }
            try {
                response = chain.proceed(request);
                // A successful call clears any earlier exception so that it is not rethrown.
                exception = null;
            } catch (IOException e) {
                exception = e;
            }
        }
        // Only an exception from the final attempt is rethrown, and the request reported is the
        // final one, possibly on the candidate host.
        if (exception != null) {
            reportNetworkError(exception, request);
            throw exception;
        }
        return response;
    }

    /**
     * Reports the failed URL and stack trace as an info event. Its own failures are only logged,
     * so the caller still receives the original IOException.
     */
    private void reportNetworkError(Throwable throwable, Request request) {
        try {
            String url = request == null ? "" : request.url().toString();
            Map<String, Object> events = new HashMap<>(1);
            events.put(StringDecoder.decode(""), url);

            Map<String, Object> values = new HashMap<>(2);
            values.put(StringDecoder.decode(""), StringDecoder.decode(""));
            values.put(StringDecoder.decode(""), LogUtil.getStackTraceString(throwable));
            IxriZaLogger.logInfo(StringDecoder.decode(""),
                    StringDecoder.decode(""), events, values);
        } catch (Throwable throwable1) {
            LogUtil.e(Log.getStackTraceString(throwable1));
        }
    }

    /**
     * For one specific host tag, swaps the configured base URL for the user-center URL from
     * ServerConfig when that URL is set and differs from the base. Otherwise the request is
     * returned unchanged.
     */
    private Request replaceUserCenterDomains(Request request, String host, String requestUrl) {
        if (TextUtils.equals(host, StringDecoder.decode(""))) {
            String baseUrl = SdkHttpUrlManager.getBaseUrl(host);
            ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
            String newUrl = serverConfig == null ? null : serverConfig.getUcGaUrl();

            if (newUrl != null && !TextUtils.isEmpty(baseUrl) && !TextUtils.equals(baseUrl,
                    newUrl)) {
                // A configured value that is not an HTTP URL is logged as fatal and ignored.
                if (!StringUtil.isHttpUrl(newUrl)) {
                    Map<String, Object> events = new HashMap<>();
                    events.put(StringDecoder.decode(""), newUrl);
                    IxriZaLogger.logFatal(StringDecoder.decode(""), null, events, StringDecoder.decode(""), "");
                    return request;
                }
                // Gives the new URL the same ending as the base URL when the base has this suffix,
                // so replacing the base inside the request URL does not drop that suffix.
                if (baseUrl.endsWith(StringDecoder.decode(""))
                        && !newUrl.endsWith(StringDecoder.decode(""))) {
                    newUrl = newUrl + StringDecoder.decode("");
                }
                HttpUrl http = HttpUrl.parse(requestUrl.replace(baseUrl, newUrl));
                // If the rewritten URL cannot be parsed, the request stays as it was.
                if (http == null) {
                    return request;
                }
                request = request.newBuilder().url(http).build();
            }
        }
        return request;
    }

}
