/*
 * Singleton holding per-init session state and a lazily built Retrofit service. send blocks until
 * the request's observable emits its first result and turns a refused result into an exception. It
 * then calls onSuccess or onFailed, followed by onFinished. The service is rebuilt whenever
 * CTKEnvironment's base URL changes, so an environment switch takes effect on the next request.
 */
package com.ixriza.sdk.report.ctk;

import android.app.Application;
import android.text.TextUtils;

import com.ixriza.ctk.CTKEnvironment;
import com.ixriza.ctk.http.HttpRequestConfig;
import com.ixriza.ctk.http.HttpResultModel;
import com.ixriza.ctk.http.HttpResultSubscriber;
import com.ixriza.ctk.http.ServerBusinessException;
import com.ixriza.ctk.http.report.ReportApiService;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * CTK's session (an id made at init, sent with each event) and its requests to the report host.
 * A request runs on the calling thread and ends in the subscriber: onSuccess with the decoded
 * rspData, onFailed with a ServerBusinessException for a refused call or the transport's error
 * (also when offline or no report host is set), then onFinished.
 */
public class SessionTracker {

    private static final SessionTracker INSTANCE = new SessionTracker();

    private Application application;
    /**
     * Empty until init, so events built before then carry an empty session id.
     */
    private String sessionId = "";
    private long startTime;
    private String baseUrl;
    private ReportApiService apiService;

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Each init starts a new session, with a new random id and a new start time.
     */
    public void init(Application application) {
        this.application = application;
        sessionId = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void send(HttpRequestConfig config, HttpResultSubscriber subscriber) {
        String data;
        try {
            // If init has not run, the context is null, and the request fails as if the device
            // were offline.
            if (!CtkUtils.isNetworkAvailable(application)) {
                throw new IOException("network unavailable");
            }
            // Blocks the calling thread until the first emission; an empty observable makes
            // blockingFirst throw, and that error reaches onFailed.
            HttpResultModel result = config.getRequestObservable(api()).blockingFirst();
            if (!result.isSuccess) {
                throw new ServerBusinessException(result.rtnCode, result.rtnMsg);
            }
            // Decodes rspData as UTF-8 URL encoding, so "a%20b" and "a+b" both become "a b"; a
            // null rspData is passed on as an empty string.
            data = result.rspData == null ? "" : URLDecoder.decode(result.rspData, StandardCharsets.UTF_8.name());
        } catch (Throwable e) {
            // blockingFirst wraps a checked transport error
            subscriber.onFailed(e instanceof RuntimeException && e.getCause() != null ? e.getCause() : e);
            // onFinished follows onFailed too, and the return keeps onSuccess from running. For
            // example, an IOException wrapped by blockingFirst in a RuntimeException reaches the
            // subscriber as the IOException itself.
            subscriber.onFinished();
            return;
        }
        // onSuccess runs outside the try, so an exception it throws goes to the caller rather than
        // to onFailed.
        subscriber.onSuccess(data);
        subscriber.onFinished();
    }

    /**
     * sendCached, report and reportCached all call send unchanged; they differ only in name.
     */
    public void sendCached(HttpRequestConfig config, HttpResultSubscriber subscriber) {
        send(config, subscriber);
    }

    public void report(HttpRequestConfig config, HttpResultSubscriber subscriber) {
        send(config, subscriber);
    }

    public void reportCached(HttpRequestConfig config, HttpResultSubscriber subscriber) {
        send(config, subscriber);
    }

    /**
     * Synchronized so concurrent requests share one service built for the current URL.
     */
    private synchronized ReportApiService api() throws IOException {
        String url = CTKEnvironment.getBaseUrl();
        // Thrown as an IOException so send reports a missing host through onFailed, just like
        // being offline.
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no CTK report host");
        }
        // Rebuilt on first use, or when the URL differs from the one the current service was built
        // for.
        if (apiService == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            // Retrofit needs a base URL ending in "/", so one is added when missing: "host/api"
            // becomes "host/api/".
            apiService = new Retrofit.Builder()
                    .baseUrl(url.endsWith("/") ? url : url + "/")
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(GsonProvider.getInstance().getGson()))
                    .build()
                    .create(ReportApiService.class);
            // Set only after the build succeeds, so a failed build keeps the previous service and
            // URL.
            baseUrl = url;
        }
        return apiService;
    }
}
