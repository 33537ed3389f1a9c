/*
 * Collects settings for one Retrofit service that may differ from the global setup, and createApi
 * builds a fresh OkHttpClient and Retrofit from them. getInstance returns a new object on every
 * call, so callers never share settings. Unset values fall back to GlobalHttpConfig: non-positive
 * timeouts to its 30 second default, an empty base URL to its base URL, and empty factory lists to
 * its Retrofit's factories. Apart from the retry checks, setters only store values, and nothing is
 * built until createApi.
 */
package com.ixriza.sdk.component.http.config;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.interceptor.HeadersInterceptor;
import com.ixriza.sdk.component.http.util.SslUtil;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class SingleHttpConfig {

  /**
   * Added to the client in list order, after the HeadersInterceptor and the logging interceptor.
   */
  public final List<Interceptor> interceptors = new ArrayList<>();
  public final List<Interceptor> networkInterceptors = new ArrayList<>();
  /**
   * A non-empty list replaces the global Retrofit's converter or call adapter factories entirely
   * instead of adding to them.
   */
  public final List<Converter.Factory> converterFactories = new ArrayList<>();
  public final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

  public String baseUrl;

  private Map<String, String> headers = new LinkedHashMap<>();

  /**
   * When set, createApi uses this client as is, so the timeouts, headers, logging, proxy, SSL,
   * hostname verifier and interceptors set here are ignored.
   */
  public OkHttpClient okHttpClient;

  public long readTimeout;
  public long writeTimeout;
  public long connectTimeout;
  public Proxy proxy;
  public HostnameVerifier hostnameVerifier;
  public SslUtil.SSLParams sslParams;

  /**
   * Checked and stored, but createApi does not read them.
   */
  public int retryCount;
  public int retryDelay;

  private boolean logEnabled = false;

  private SingleHttpConfig() {
  }

  public static SingleHttpConfig getInstance() {
    return new SingleHttpConfig();
  }

  public SingleHttpConfig addCallAdapterFactory(CallAdapter.Factory factory) {
    callAdapterFactories.add(factory);
    return this;
  }

  public SingleHttpConfig addConverterFactory(Converter.Factory factory) {
    converterFactories.add(factory);
    return this;
  }

  public SingleHttpConfig addInterceptor(Interceptor interceptor) {
    interceptors.add(interceptor);
    return this;
  }

  public SingleHttpConfig addNetworkInterceptor(Interceptor interceptor) {
    networkInterceptors.add(interceptor);
    return this;
  }

  public SingleHttpConfig logEnabled(boolean isLog) {
    logEnabled = isLog;
    return this;
  }

  public SingleHttpConfig baseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
    return this;
  }

  public SingleHttpConfig connectTimeout(long connectTimeout) {
    this.connectTimeout = connectTimeout;
    return this;
  }

  /**
   * Builds a new Retrofit and, unless okHttpClient was given, a new OkHttpClient on every call, so
   * repeated calls do not share a client or connection pool.
   */
  public <T> T createApi(Class<T> api) {
    Retrofit.Builder builder = generateRetrofitBuilder();
    OkHttpClient client = okHttpClient == null ? generateOkHttpClientBuilder().build() : okHttpClient;
    builder.client(client);
    Retrofit retrofit = builder.build();
    return retrofit.create(api);
  }

  /**
   * Replaces the map rather than merging into it; the default is an empty map.
   */
  public SingleHttpConfig headers(Map<String, String> headers) {
    this.headers = headers;
    return this;
  }

  public SingleHttpConfig hostnameVerifier(HostnameVerifier hostnameVerifier) {
    this.hostnameVerifier = hostnameVerifier;
    return this;
  }

  public SingleHttpConfig okHttpClient(OkHttpClient okHttpClient) {
    this.okHttpClient = okHttpClient;
    return this;
  }

  public SingleHttpConfig proxy(Proxy proxy) {
    this.proxy = proxy;
    return this;
  }

  public SingleHttpConfig readTimeout(long readTimeout) {
    this.readTimeout = readTimeout;
    return this;
  }

  /**
   * Zero passes, and only negatives throw, here and in retryDelay.
   */
  public SingleHttpConfig retryCount(int retryCount) {
    if (retryCount < 0)
      throw new IllegalArgumentException("retryCount要大于0");
    this.retryCount = retryCount;
    return this;
  }

  public SingleHttpConfig retryDelay(int retryDelay) {
    if (retryDelay < 0)
      throw new IllegalArgumentException("retryDelay要大于0");
    this.retryDelay = retryDelay;
    return this;
  }

  /**
   * Each sslSocketFactory overload overwrites sslParams, so the last one called wins.
   */
  public SingleHttpConfig sslSocketFactory() {
    sslParams = SslUtil.getSslSocketFactory();
    return this;
  }

  public SingleHttpConfig writeTimeout(long writeTimeout) {
    this.writeTimeout = writeTimeout;
    return this;
  }

  public SingleHttpConfig sslSocketFactory(InputStream... certificates) {
    sslParams = SslUtil.getSslSocketFactory(certificates);
    return this;
  }

  public SingleHttpConfig sslSocketFactory(InputStream bksFile,String password, InputStream... certificates) {
    sslParams = SslUtil.getSslSocketFactory(bksFile, password, certificates);
    return this;
  }

  /**
   * Timeouts of zero or less become 30000 ms: a readTimeout of 0 gives 30000, while 5000 stays
   * 5000. Application interceptors run in the order added, so the HeadersInterceptor comes first,
   * then logging if enabled, then the interceptors list.
   */
  private OkHttpClient.Builder generateOkHttpClientBuilder() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.readTimeout(readTimeout <= 0 ? GlobalHttpConfig.DEFAULT_TIMEOUT : readTimeout, TimeUnit.MILLISECONDS);
    builder.writeTimeout(writeTimeout <= 0 ? GlobalHttpConfig.DEFAULT_TIMEOUT : writeTimeout, TimeUnit.MILLISECONDS);
    builder.connectTimeout(connectTimeout <= 0 ? GlobalHttpConfig.DEFAULT_TIMEOUT : connectTimeout, TimeUnit.MILLISECONDS);
    builder.addInterceptor(new HeadersInterceptor(headers));
    if (logEnabled) {
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
          // Log output is discarded.
        }
      });
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      builder.addInterceptor(loggingInterceptor);
    }
    // Proxy, SSL and hostname verifier are applied only when set; otherwise OkHttp's defaults
    // stay.
    if (null != proxy) {
      builder.proxy(proxy);
    }

    if (null != sslParams) {
      builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
    }
    if (null != hostnameVerifier) {
      builder.hostnameVerifier(hostnameVerifier);
    }
    for (Interceptor interceptor : interceptors) {
      builder.addInterceptor(interceptor);
    }

    for (Interceptor interceptor : networkInterceptors) {
      builder.addNetworkInterceptor(interceptor);
    }

    return builder;
  }

  private Retrofit.Builder generateRetrofitBuilder() {
    Retrofit.Builder builder = new Retrofit.Builder();
    // TextUtils.isEmpty treats null and "" alike, so both fall back to the global base URL; if
    // that is null too, Retrofit's baseUrl throws.
    String url = TextUtils.isEmpty(baseUrl) ? GlobalHttpConfig.getInstance().getBaseUrl() : baseUrl;
    builder.baseUrl(url);
    Retrofit retrofit = null;
    // Reading the global factories calls GlobalHttpConfig.getRetrofit(). That builds the global
    // client if it is not built yet and needs a global base URL.
    if (converterFactories.isEmpty()) {
      retrofit = GlobalHttpConfig.getInstance().getRetrofit();
      for (Converter.Factory factory : retrofit.converterFactories()) {
        builder.addConverterFactory(factory);
      }
    } else {
      for (Converter.Factory factory : converterFactories) {
        builder.addConverterFactory(factory);
      }
    }

    if (callAdapterFactories.isEmpty()) {
      // Reuses the global Retrofit already fetched for converters, if any, instead of building
      // another.
      if (null == retrofit) {
        retrofit = GlobalHttpConfig.getInstance().getRetrofit();
      }

      for (CallAdapter.Factory factory : retrofit.callAdapterFactories()) {
        builder.addCallAdapterFactory(factory);
      }
    } else {
      for (CallAdapter.Factory factory : callAdapterFactories) {
        builder.addCallAdapterFactory(factory);
      }
    }
    return builder;
  }
}
