/*
 * Times each request on the monotonic clock from before proceeding until a response or an I/O
 * error, and sends only failures to report, which turns the request, the outcome and the elapsed
 * time into one tag map for the SDK log.
 */
package com.ixriza.sdk.core.http;

import android.os.SystemClock;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Times each request and logs the failed ones (I/O error or HTTP error status) for network
 * analysis: URL, status or error, and duration.
 */
public class NetworkAnalysisInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // elapsedRealtime is monotonic, so a wall-clock change during the request cannot make the
        // duration negative or jump.
        long start = SystemClock.elapsedRealtime();
        try {
            Response response = chain.proceed(request);
            // A non-2xx status is logged with its code as the result, e.g. "404", yet the response
            // is still returned to the caller unchanged.
            if (!response.isSuccessful()) {
                report(request, String.valueOf(response.code()), start);
            }
            return response;
        } catch (IOException e) {
            report(request, e.toString(), start);
            // Rethrown after logging so the rest of the chain and the caller still see the
            // failure.
            throw e;
        }
    }

    private void report(Request request, String result, long start) {
        Map<String, Object> tags = new HashMap<>(4);
        tags.put("url", request.url().toString());
        tags.put("method", request.method());
        tags.put("result", result);
        // Milliseconds from the start of the request until the failure is reported.
        tags.put("duration", SystemClock.elapsedRealtime() - start);
        IxriZaLogger.logInfo("common", "networkAnalysis", tags);
    }
}
