/*
 * Sends purchase and subscription checks to the billing server and reads the results back as
 * RxJava Observables or callbacks. The singleton builds one OkHttp client with timeouts and SDK
 * interceptors and turns it into a Retrofit service through BillingApiFactory. validatePurchase
 * merges fields from the purchase wrapper, the game's PayInfo and SDK/device identity into one
 * parameter map and picks the endpoint by validateType and reward flag. reportToKafka2 and
 * querySubscriptions run through IxriZaHttp.execute and pass results to caller callbacks. Creating
 * the instance needs IxriZaCore to hold an Application.
 */
package com.ixriza.sdk.billing.internal.api;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.BasePurchaseWrapper;
import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.SubscriptionInfo;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.SdkHttpUtil;
import com.ixriza.sdk.core.http.SdkPacketInterceptor;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;
import com.ixriza.sdk.report.base.http.KafkaReportHttpResultObserver;
import com.ixriza.sdk.user.facebook.RequestParamsUtil;
import com.ixriza.sdk.user.facebook.StringDecoder;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BillingApiClient {
    /**
     * Twenty seconds, applied in the constructor to connect, read and write alike.
     */
    public static final long TIMEOUT_MS = 20 * 1000;

    /**
     * Sent as one field of every validation request.
     */
    public static final String clientTag = StringDecoder.decode("");
    public final BillingApiService apiService;

    /**
     * Last-resort base URLs, read by BillingApiFactory only when neither the URL manager nor the
     * SDK config gives one; betaUrl and debugUrl replace defaultUrl in the BETA and DEBUG
     * environments.
     */
    public static String defaultUrl = StringDecoder.decode("");
    public static String debugUrl = StringDecoder.decode("");
    public static String betaUrl = StringDecoder.decode("");
    public static String productionUrl = StringDecoder.decode("");

    /**
     * A static accessor, so the anonymous classes below reach the service through
     * BillingApiClient.this.
     */
    public static BillingApiService getApiService(BillingApiClient client) {
        return client.apiService;
    }

    public static BillingApiClient getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Builds the request map and returns the Observable without subscribing to it, so nothing is
     * sent until the caller subscribes. Missing strings are sent as "" and a few currency fields
     * fall back to defaults, so every key is always present.
     */
    public <T> Observable<SdkHttpResult> validatePurchase(@NonNull BasePurchaseWrapper<T> purchaseWrapper, PayInfo payInfo, String sessionId, int validateType) {

        Map<String, Object> params = new HashMap<>();
        // A null payInfo is replaced so that all the getters below can be called without null
        // checks.
        if (payInfo == null) {
            payInfo = PayInfo.empty();
        }
        // This is an identity (==) check, so the pay channel is copied from the purchase only when
        // payInfo is the very object PayInfo.empty() returned; a PayInfo supplied by the caller
        // keeps its own channel.
        if (payInfo == PayInfo.empty()) {
            payInfo.setPayChannel(purchaseWrapper.getPayChannel());
        }
        params.put(StringDecoder.decode(""), nullToEmpty(purchaseWrapper.getOrderId()));
        params.put(StringDecoder.decode(""), nullToEmpty(payInfo.getGameOrderSn()));
        params.put(StringDecoder.decode(""), payInfo.getGoodsId());
        params.put(StringDecoder.decode(""), defaultIfEmpty(payInfo.getGoodsCurrency(), StringDecoder.decode("")));
        params.put(StringDecoder.decode(""), payInfo.getGoodsQuantity());
        params.put(StringDecoder.decode(""), nullToEmpty(payInfo.getGoodsAmount()));
        params.put(StringDecoder.decode(""), nullToEmpty(purchaseWrapper.getProductId()));
        // The product id list is sent as its toString() text, not as a JSON array.
        params.put(StringDecoder.decode(""), nullToEmpty(purchaseWrapper.getProductIds().toString()));
        params.put(StringDecoder.decode(""), payInfo.getProductQuantity());
        params.put(StringDecoder.decode(""), nullToEmpty(payInfo.getPaidAmount()));
        params.put(StringDecoder.decode(""), defaultIfEmpty(payInfo.getPaidCurrency(), StringDecoder.decode("")));
        params.put(StringDecoder.decode(""), payInfo.getOrderCreated());
        params.put(StringDecoder.decode(""), purchaseWrapper.getPayChannel());
        params.put(StringDecoder.decode(""), nullToEmpty(payInfo.getBizInfo()));
        params.put(StringDecoder.decode(""), nullToEmpty(payInfo.getCurUser()));
        params.put(StringDecoder.decode(""), nullToEmpty(payInfo.getExtensionInfo()));
        // Receipt and signature are nested as one JSON string field; see buildReceiptJson.
        params.put(StringDecoder.decode(""), buildReceiptJson(purchaseWrapper.getReceiptData(),
                purchaseWrapper.getSignature()));

        params.put(StringDecoder.decode(""), clientTag);
        params.put(StringDecoder.decode(""), nullToEmpty(AccountProvider.getUserId()));
        params.put(StringDecoder.decode(""), nullToEmpty(IxriZaCore.getGameVersion()));
        params.put(StringDecoder.decode(""), nullToEmpty(IxriZaCore.getAppVersion()));
        params.put(StringDecoder.decode(""), nullToEmpty(sessionId));
        params.put(StringDecoder.decode(""), nullToEmpty(IxriZaCore.getSdkVersion()));
        params.put(StringDecoder.decode(""), BillingManager.getInstance().getGameChannel());
        params.put(StringDecoder.decode(""), nullToEmpty(AppUtil.getPackageName(IxriZaCore.getApplicationContext())));
        params.put(StringDecoder.decode(""), nullToEmpty(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId()));

        // validateType 0 validates a one-time purchase, any other value a subscription
        if (validateType == 0) {
            // Reward orders use their own validation endpoint, even though they are sent with the
            // same parameters.
            if (purchaseWrapper.isRewardOrder()) {
                return getApiService(this).requestValidateForReward(RequestParamsUtil.build(params));
            } else {
                return getApiService(this).requestValidate(RequestParamsUtil.build(params));
            }
        }

        // Only the subscription path reaches here; it adds the order id a second time under
        // another key, a fixed 1, and the pricing list serialized as JSON.
        params.put(StringDecoder.decode(""), nullToEmpty(purchaseWrapper.getOrderId()));
        params.put(StringDecoder.decode(""), 1);
        String notAcknowledgeProducts = nullToEmpty(GsonUtil.toJsonStr(payInfo.getPricingList()));
        params.put(StringDecoder.decode(""), notAcknowledgeProducts);
        return getApiService(this).requestValidateForSubs(RequestParamsUtil.build(params));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both null and "" give "", while "abc" comes
     * back unchanged.
     */
    public final String nullToEmpty(String param) {
        return TextUtils.isEmpty(param) ? "" : param;
    }

    /**
     * Same test as nullToEmpty, but with a chosen fallback: (null, "X") and ("", "X") give "X",
     * and ("Y", "X") gives "Y".
     */
    public final String defaultIfEmpty(String param, String defaultValue) {
        return TextUtils.isEmpty(param) ? defaultValue : param;
    }


    /**
     * Both keys are always written, with "" for a missing value. The receipt is Base64-encoded
     * with NO_WRAP so that the result holds no line breaks inside the JSON string, while the
     * signature is sent as it is.
     */
    public final String buildReceiptJson(String receiptData, String signature) {
        Map<String, Object> params = new HashMap<>();

        if (!TextUtils.isEmpty(receiptData)) {
            params.put(StringDecoder.decode(""), Base64.encodeToString(receiptData.getBytes(), Base64.NO_WRAP));
        } else {
            params.put(StringDecoder.decode(""), "");
        }
        if (!TextUtils.isEmpty(signature)) {
            params.put(StringDecoder.decode(""), signature);
        } else {
            params.put(StringDecoder.decode(""), "");
        }

        return SdkHttpUtil.mapToJsonStr(params);
    }

    /**
     * Builds a fresh report service on each call through BillingApiFactory. The callback is called
     * only on success; on failure nothing is reported back, and a null callback is ignored.
     */
    public void reportToKafka2(@NonNull final String module, @Nullable final Map<String, Object> otherParam, @Nullable final PayInfo payInfo, BillingReporter.Callback callback) {

        IxriZaHttp.execute(new IAsyncObservableGenerator<KafkaReportHttpResultModel>() {
            @Override
            public Observable<KafkaReportHttpResultModel> generateObservable() {
                return BillingApiFactory.createReportService().reportToKafka(RequestParamsUtil.buildReportParams(StringDecoder.decode(""), module, otherParam, payInfo));
            }
        }, new KafkaReportHttpResultObserver(false) {
            @Override
            public void onSuccess(String data) throws Exception {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 查询订阅
     *
     * @param skus     subs Id
     * @param skuType  subs type
     * @param callback callback
     */
    @Deprecated
    public void querySubscriptions(final List<String> skus, final int skuType, final IxriZaPayment.SubscriptionsCallback callback) {

        // Capacity 5 with load factor 1 holds the four entries below without resizing.
        final Map<String, Object> params = new HashMap<>(5, 1);

        params.put(StringDecoder.decode(""), nullToEmpty(AccountProvider.getUserId()));
        params.put(StringDecoder.decode(""), nullToEmpty(IxriZaCore.getGamePlayerId()));
        params.put(StringDecoder.decode(""), skus);
        params.put(StringDecoder.decode(""), skuType);
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return BillingApiClient.getApiService(BillingApiClient.this).querySubs(RequestParamsUtil.build(params));
            }
        }, new SdkHttpResultObserver(false) {

            // Network or server failure reports (false, null) to the callback.
            @Override
            public void onFailed(Throwable throwable) {
                if (callback != null) {
                    callback.onSubscribedList(false, null);
                }
            }

            @Override
            public void onSuccess(String data) throws Exception {
                // The data string is parsed as a JSON array of SubscriptionInfo; a parse error is
                // caught and reported the same way as a network failure, (false, null).
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<SubscriptionInfo>>() {
                    }.getType();
                    List<SubscriptionInfo> componentModelList = gson.fromJson(data, type);
                    if (callback != null) {
                        callback.onSubscribedList(true, componentModelList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onSubscribedList(false, null);
                    }
                }
            }
        });
    }

    /**
     * Holder idiom: instance is created when this class is first initialized, and the JVM runs
     * that initialization only once across threads. If the constructor throws, the class fails to
     * initialize and later calls fail as well.
     */
    public static class InstanceHolder {
        public static final BillingApiClient instance = new BillingApiClient();

        public static BillingApiClient getInstance() {
            return instance;
        }
    }


    /**
     * Requires IxriZaCore to hold an Application, otherwise it throws IllegalArgumentException
     * before any client is built.
     */
    public BillingApiClient() {
        if (IxriZaCore.getApplication() == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // OkHttp runs application interceptors in the order they are added, so user agent, network
        // analysis, URL and packet handling apply to each request in this sequence.
        clientBuilder.addInterceptor(new UserAgentInterceptor());
        clientBuilder.addInterceptor(new NetworkAnalysisInterceptor());
        clientBuilder.addInterceptor(new SdkUrlInterceptor());
        clientBuilder.addInterceptor(new SdkPacketInterceptor());
        apiService = BillingApiFactory.createApiService(clientBuilder.build());
    }
}
