/*
 * Holds the app-wide HTTP setup as a lazily created singleton, built around one
 * OkHttpClient.Builder and one Retrofit.Builder that the chained setters and add methods change in
 * place. The first getRetrofit call builds the OkHttpClient from that builder and keeps it, so
 * client settings must be made before then. The Retrofit builder stays shared and is rebuilt on
 * each call. getApiService creates Retrofit service proxies and caches them by interface class
 * name in a static map. The execute overloads run RxJava observables through RxUtil.io_main(), and
 * one form delays creating the observable and can tie the subscription to an Activity's lifecycle.
 */
package com.ixriza.sdk.component.http.config;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.interceptor.HeadersInterceptor;
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor;
import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.http.util.SslUtil;
import com.ixriza.sdk.component.http.util.Util;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GlobalHttpConfig {

    /**
     * Default connect, read and write timeout in milliseconds (30 * 1000 = 30000, i.e. 30
     * seconds). The constructor applies it, and SingleHttpConfig uses it when its own timeout is
     * zero or negative.
     */
    public final static int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * Starting values for retryCount and retryDelay; this class only stores them and hands them
     * out through getRetryCount and getRetryDelay.
     */
    public final static int DEFAULT_RETRY_COUNT = 3;

    public final static long DEFAULT_RETRY_DELAY = 1000;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile GlobalHttpConfig mInstance = null;

    /**
     * Service proxies keyed by interface class name, shared by both getApiService overloads, so a
     * cached entry is returned whatever base URL is passed later.
     */
    private static final ConcurrentHashMap<String, Object> createdServices = new ConcurrentHashMap<>();

    /**
     * These public lists record what the add methods passed to the builders; the builders, not
     * these lists, decide what requests use. The constructor's UserAgentInterceptor and default
     * factories, and the HeadersInterceptor from setHeaders, are not in them.
     */
    public final List<Interceptor> interceptors = new ArrayList<>();

    public final List<Interceptor> networkInterceptors = new ArrayList<>();

    public final List<Converter.Factory> converterFactories = new ArrayList<>();

    public final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

    private int retryCount = DEFAULT_RETRY_COUNT;

    private long retryDelay = DEFAULT_RETRY_DELAY;

    private String baseUrl;

    private Map<String, String> headers = new LinkedHashMap<>();

    /**
     * Built once from okHttpClientBuilder on the first getRetrofit call and reused afterwards;
     * builder changes made after that do not reach it.
     */
    private OkHttpClient okHttpClient;

    private OkHttpClient.Builder okHttpClientBuilder;

    /**
     * Shared by every getRetrofit call, so a base URL set by getRetrofit(String) stays on it for
     * later calls.
     */
    private Retrofit.Builder retrofitBuilder;

    /**
     * Starts the client with 30 second timeouts and a UserAgentInterceptor. Starts the Retrofit
     * builder with an RxJava2 call adapter and a Gson converter that uses the date format
     * yyyy-MM-dd HH:mm:ss. No base URL is set here, so setBaseUrl must run before getRetrofit(),
     * or Retrofit's build throws.
     */
    private GlobalHttpConfig() {
        okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.addInterceptor(new UserAgentInterceptor());
        retrofitBuilder = new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()));
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check under the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static GlobalHttpConfig getInstance() {
        if (mInstance == null) {
            synchronized (GlobalHttpConfig.class) {
                if (mInstance == null) {
                    mInstance = new GlobalHttpConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * 添加CallAdapter.Factory
     */
    public GlobalHttpConfig addCallAdapterFactory(CallAdapter.Factory factory) {
        // A null factory is ignored and nothing is recorded. Otherwise the factory goes into
        // callAdapterFactories and onto the shared Retrofit builder after the constructor's
        // RxJava2 adapter, and Retrofit asks adapters in the order they were added.
        if (null == factory)
            return this;
        callAdapterFactories.add(factory);
        retrofitBuilder.addCallAdapterFactory(Util.checkNotNull(factory, "factory == null"));
        return this;
    }

    /**
     * 添加Converter.Factory
     */
    public GlobalHttpConfig addConverterFactory(Converter.Factory factory) {
        // Null is ignored. Retrofit uses the first converter factory, in order added, that accepts
        // a type, and the constructor's Gson factory comes first, so this one is asked only for
        // types the earlier factories decline.
        if (null == factory)
            return this;
        converterFactories.add(factory);
        retrofitBuilder.addConverterFactory(Util.checkNotNull(factory, "factory == null"));
        return this;
    }

    /**
     * 添加Interceptor
     */
    public GlobalHttpConfig addInterceptor(Interceptor interceptor) {
        // Null is ignored. The interceptor runs after the UserAgentInterceptor and any earlier
        // ones, and reaches requests only if added before the first getRetrofit call builds the
        // client.
        if (null == interceptor)
            return this;
        interceptors.add(interceptor);
        okHttpClientBuilder.addInterceptor(Util.checkNotNull(interceptor, "interceptor == null"));
        return this;
    }

    /**
     * 添加NetworkInterceptor
     */
    public GlobalHttpConfig addNetworkInterceptor(Interceptor interceptor) {
        // Same rules as addInterceptor, but OkHttp calls network interceptors for each network
        // request, so they run again on redirects and retries and not for responses served from
        // cache.
        if (null == interceptor)
            return this;
        networkInterceptors.add(interceptor);
        okHttpClientBuilder.addNetworkInterceptor(Util.checkNotNull(interceptor, "interceptor == null"));
        return this;
    }

    /**
     * 执行Observable
     */
    public <T> Observable<T> execute(Observable<T> observable) {
        // Only applies the RxUtil.io_main() transformer; nothing is subscribed until the caller
        // subscribes to the returned observable.
        return observable.compose(RxUtil.io_main());
    }

    /**
     * 执行Observable
     */
    public <T> Disposable execute(Observable<T> observable, DisposableObserver observer) {
        // subscribeWith returns the observer it was given, so the returned Disposable is that same
        // observer, and disposing it cancels the subscription.
        return observable.compose(RxUtil.io_main()).subscribeWith(observer);
    }

    /**
     * 根据IAsyncObservableGenerator执行Observable
     */
    @SuppressLint("CheckResult")
    public <T> void execute(final IAsyncObservableGenerator<T> observableGenerator, final DisposableObserver observer) {
        // Passes a null Activity, so the subscription is tied to no lifecycle and lasts until it
        // ends or the observer is disposed.
        execute(null, observableGenerator, observer);
    }

    /**
     * 在Activity销毁时取消网络请求
     */
    @SuppressLint("CheckResult")
    public <T> void execute(final Activity activity, final IAsyncObservableGenerator<T> observableGenerator
            , final DisposableObserver observer) {
        // A null generator returns without calling the observer at all.
        if (null == observableGenerator)
            return;
        // The generator runs only when this outer observable is subscribed. A throw or a null
        // result goes to the error consumer below, which prints it and passes it to the observer.
        Observable.create(new ObservableOnSubscribe<Observable<T>>() {
            @Override
            public void subscribe(ObservableEmitter<Observable<T>> emitter) throws Exception {
                try {
                    Observable<T> observable = observableGenerator.generateObservable();
                    if (null == observable) {
                        emitter.onError(new Exception("observable is null!"));
                    } else {
                        emitter.onNext(observable);
                    }
                } catch (Throwable e) {
                    emitter.onError(e);
                }
            }
        }).compose(RxUtil.io_main()).subscribe(new Consumer<Observable<T>>() {
            @Override
            public void accept(Observable<T> observable) throws Exception {
                // A null Activity, or one that is not a LifecycleOwner, gets a plain subscription
                // with no automatic disposal.
                if (null == activity || !(activity instanceof LifecycleOwner)) {
                    observable.compose(RxUtil.io_main()).subscribe(observer);
                } else {
                    // AndroidLifecycleScopeProvider.from disposes the subscription at the
                    // lifecycle event that matches the one current when it was made, for example
                    // at ON_DESTROY when subscribed during ON_CREATE. After that the observer gets
                    // no further callbacks.
                    observable.compose(RxUtil.io_main()).as(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity))).subscribe(observer);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // With a null observer the error is only printed.
                if (null != observer) {
                    observer.onError(throwable);
                }
            }
        });
    }

    /**
     * synchronized, so concurrent callers do not each create a proxy for the same class. Creating
     * a proxy calls getRetrofit(), which fixes the shared client on first use.
     */
    public synchronized <T> T getApiService(final Class<T> clazz) {
        T t = null;
        String key = clazz.getName();
        t = (T) createdServices.get(key);
        if (null == t) {
            t = getRetrofit().create(clazz);
            createdServices.putIfAbsent(key, t);
        }
        return t;
    }

    /**
     * The cache key ignores baseUrl: if clazz was already created through either overload, the
     * cached proxy with its first base URL is returned. Otherwise getRetrofit(baseUrl) also leaves
     * this URL on the shared Retrofit builder.
     */
    public synchronized <T> T getApiService(final String baseUrl, final Class<T> clazz) {
        T t = null;
        String key = clazz.getName();
        t = (T) createdServices.get(key);
        if (null == t) {
            t = getRetrofit(baseUrl).create(clazz);
            createdServices.putIfAbsent(key, t);
        }
        return t;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Changes made through the returned builder reach requests only before the first getRetrofit
     * call builds the client.
     */
    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return okHttpClientBuilder;
    }

    /**
     * Each call builds a new Retrofit from the shared builder, but all of them share one
     * OkHttpClient. Retrofit throws here if no base URL has been set on the builder.
     */
    public Retrofit getRetrofit() {
        if (null == okHttpClient) {
            okHttpClient = okHttpClientBuilder.build();
        }
        return retrofitBuilder.client(okHttpClient).build();
    }

    /**
     * Sets baseUrl on the shared builder before building, so it replaces the URL from setBaseUrl
     * for this and every later getRetrofit() call.
     */
    public Retrofit getRetrofit(String baseUrl) {
        if (null == okHttpClient) {
            okHttpClient = okHttpClientBuilder.build();
        }
        return retrofitBuilder.baseUrl(baseUrl).client(okHttpClient).build();
    }

    public Retrofit.Builder getRetrofitBuilder() {
        return retrofitBuilder;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    /**
     * 设置BaseUrl
     */
    public GlobalHttpConfig setBaseUrl(String baseUrl) {
        // Retrofit's baseUrl parses the string and throws IllegalArgumentException if it is not a
        // valid http or https URL.
        this.baseUrl = Util.checkNotNull(baseUrl, "baseUrl == null");
        retrofitBuilder.baseUrl(this.baseUrl);
        return this;
    }

    /**
     * 设置ConnectTimeout
     */
    public GlobalHttpConfig setConnectTimeout(long del) {
        // Milliseconds. Like the other timeout setters, it reaches requests only if called before
        // the first getRetrofit call.
        okHttpClientBuilder.connectTimeout(del, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * 设置Headers
     */
    public GlobalHttpConfig setHeaders(Map<String, String> map) {
        // Null or empty maps leave the current headers unchanged. Each non-empty call adds another
        // HeadersInterceptor, so after two calls the client holds both interceptors, each with its
        // own map.
        if (null == map || map.isEmpty())
            return this;
        this.headers = map;
        okHttpClientBuilder.addInterceptor(new HeadersInterceptor(headers));
        return this;
    }

    /**
     * 设置HostnameVerifier
     */
    public GlobalHttpConfig setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        okHttpClientBuilder.hostnameVerifier(hostnameVerifier);
        return this;
    }

    /**
     * 设置开启日志
     */
    public GlobalHttpConfig setLogEnabled(boolean enable) {
        // Only enabling does anything: false does not remove a logging interceptor added earlier.
        // Enabling goes through addInterceptor, so the logger also appears in interceptors, and
        // BODY level reads whole request and response bodies.
        if (enable) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // Log output is discarded.
                }
            });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            addInterceptor(loggingInterceptor);
        }
        return this;
    }

    /**
     * 设置OkHttpProxy
     */
    public GlobalHttpConfig setOkHttpProxy(Proxy proxy) {
        okHttpClientBuilder.proxy(Util.checkNotNull(proxy, "proxy == null"));
        return this;
    }

    /**
     * 设置ReadTimeout
     */
    public GlobalHttpConfig setReadTimeout(long del) {
        okHttpClientBuilder.readTimeout(del, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * 设置RetryCount
     */
    public GlobalHttpConfig setRetryCount(int count) {
        // Zero is accepted; only a negative count throws.
        if (count < 0)
            throw new IllegalArgumentException("retryCount 必须大于0");
        this.retryCount = count;
        return this;
    }

    /**
     * 设置RetryDelay
     */
    public GlobalHttpConfig setRetryDelay(long del) {
        // Zero is accepted; only a negative delay throws.
        if (del < 0)
            throw new IllegalArgumentException("retryDelay 必须大于0");
        this.retryDelay = del;
        return this;
    }

    /**
     * 设置SslCertificates
     */
    public GlobalHttpConfig setSslCertificates() {
        // Each setSslCertificates overload replaces any socket factory and trust manager set
        // before it; SslUtil decides what is trusted.
        final SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory();
        okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        return this;
    }

    /**
     * 设置SslCertificates
     */
    public GlobalHttpConfig setSslCertificates(InputStream... certificates) {
        final SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory(certificates);
        okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        return this;
    }


    /**
     * 设置SslCertificates
     */
    public GlobalHttpConfig setSslCertificates(InputStream bksFile, String password, InputStream... certificates) {
        final SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory(bksFile, password, certificates);
        okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        return this;
    }

    /**
     * 设置WriteTimeout
     */
    public GlobalHttpConfig setWriteTimeout(long del) {
        // Milliseconds; it has effect only before the client is built.
        okHttpClientBuilder.writeTimeout(del, TimeUnit.MILLISECONDS);
        return this;
    }

}
