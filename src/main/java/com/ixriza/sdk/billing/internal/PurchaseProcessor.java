/*
 * Validates each purchase wrapper with the server through BillingApiClient, consumes the validated
 * purchases through the billing flow, and combines the per-purchase result codes into one
 * callback. processPurchases stores callbackEnabled and payInfo, sets pendingCount to the number
 * of wrappers and starts one Rx chain per wrapper. ResultConsumer, ErrorConsumer and
 * consumeWithRetry end each wrapper's work by calling onConsumeFinished, with 0 for success or 100
 * for failure. When the count reaches zero, notifyCallback posts the outcome to the main handler
 * and, in restore mode, billingFlow.processNext moves on. requestOrder runs synchronously inside
 * the loop, and its fetchCurUser step can block the calling thread for up to two seconds per
 * wrapper.
 */
package com.ixriza.sdk.billing.internal;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.api.BillingApiClient;
import com.ixriza.sdk.billing.internal.exception.BillingHttpException;
import com.ixriza.sdk.billing.internal.repository.CacheManager;
import com.ixriza.sdk.billing.model.BillingHttpResult;
import com.ixriza.sdk.billing.model.OrderCache;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.facebook.RetryFunction;
import com.ixriza.sdk.user.facebook.SchedulerProvider;
import com.ixriza.sdk.user.facebook.StringDecoder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Verifies purchases with the server and consumes them.
 */
public final class PurchaseProcessor<T> {

    /**
     * Supplies purchaseCallback, purchase, the order cache, createConsumeFlow and processNext;
     * every completion path goes through it.
     */
    public final BaseBillingFlow<T> billingFlow;
    /**
     * Only tested for null: when present, billingFlow.processNext runs after each batch finishes.
     */
    public final BaseRestoreFlow<T> restoreFlow;
    /**
     * Codes appended by onConsumeFinished (0 or 100 from the shown callers); notifyCallback reads
     * its size to pick the reported code.
     */
    public final List<Integer> results = new ArrayList<>();
    /**
     * Replaced by each processPurchases call with the wrapper count and decremented once per
     * finished wrapper, so onConsumeFinished needs processPurchases to have run first.
     */
    public AtomicInteger pendingCount;
    /**
     * When false, a finished batch never reaches purchaseCallback, and an empty batch returns
     * without doing anything.
     */
    public boolean callbackEnabled;
    /**
     * Product type 1 makes a success end with code 8; any other product type makes a success start
     * billingFlow.purchase with this info.
     */
    public PayInfo payInfo;

    public PurchaseProcessor(BaseBillingFlow<T> billingFlow,
                             BaseRestoreFlow<T> restoreFlow) {
        this.billingFlow = billingFlow;
        this.restoreFlow = restoreFlow;
    }

    /**
     * Runs on the main handler so purchaseCallback and purchase execute on the main thread. On
     * failure, a single recorded result is passed through unchanged, while several results
     * collapse to 100. For example, results [0, 100] give onComplete(100).
     */
    public final void notifyCallback(final boolean success) {
        BillingManager.getInstance()
                      .getMainHandler()
                      .post(new Runnable() {
                          @Override
                          public void run() {
                              if (success) {
                                  boolean isMonthCard = payInfo != null && payInfo.getProductType() == 1;
                                  if (isMonthCard) {
                                      if (billingFlow.purchaseCallback != null) {
                                          billingFlow.purchaseCallback.onComplete(8);
                                      }
                                  } else {
                                      billingFlow.purchase(payInfo);
                                  }
                              } else {
                                  if (results.size() == 1) {
                                      if (billingFlow.purchaseCallback != null) {
                                          billingFlow.purchaseCallback.onComplete(results.get(0));
                                      }
                                  } else {
                                      if (billingFlow.purchaseCallback != null) {
                                          billingFlow.purchaseCallback.onComplete(100);
                                      }
                                  }
                              }
                          }
                      });
    }

    /**
     * An empty or null list skips verification entirely. Product type 1 is posted code 8, other
     * types go straight to billingFlow.purchase on the calling thread, and nothing happens when
     * callbacks are disabled.
     */
    @SuppressLint("CheckResult")
    public void processPurchases(List<BasePurchaseWrapper<T>> wrappers, PayInfo payInfo, boolean callbackEnabled) {
        this.callbackEnabled = callbackEnabled;
        this.payInfo = payInfo;
        if (wrappers == null || wrappers.size() <= 0) {
            if (!callbackEnabled) {
                return;
            }
            boolean isMonthCard = payInfo != null && payInfo.getProductType() == 1;
            if (isMonthCard) {
                BillingManager.getInstance()
                              .getMainHandler()
                              .post(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (billingFlow.purchaseCallback != null) {
                                          billingFlow.purchaseCallback.onComplete(8);
                                      }
                                  }
                              });
            } else {
                billingFlow.purchase(payInfo);
            }
            return;
        }
        // Set before any chain is subscribed, so a fast completion cannot decrement a stale or
        // missing counter.
        pendingCount = new AtomicInteger(wrappers.size());
        for (final BasePurchaseWrapper<T> wrapper : wrappers) {
            // retryWhen resubscribes to the Observable that requestOrder already built, so a retry
            // repeats only the validation request and does not repeat the cache write or
            // fetchCurUser; io_main delivers the final result or error on the main thread.
            requestOrder(wrapper).flatMap(new Function<SdkHttpResult, ObservableSource<SdkHttpResult>>() {
                @Override
                public ObservableSource<SdkHttpResult> apply(SdkHttpResult result) throws Exception {
                    if (result == null) {
                        return Observable.error(new BillingHttpException(StringDecoder.decode("")));
                    }
                    //Get the new order status
                    String rspData = result.getRspData() == null ? "" : String.valueOf(result.getRspData());
                    // The response text is URL-decoded before being parsed; an empty response is
                    // parsed as an empty string, which leaves billingHttpResult null and so skips
                    // the retry check.
                    BillingHttpResult billingHttpResult = GsonUtil.fromJsonStr(TextUtils.isEmpty(rspData)
                                                                                       ? ""
                                                                                       : URLDecoder.decode(rspData, StringDecoder.decode("")), BillingHttpResult.class);
                    //If the request failed and the status is 3, an error is thrown so the request is retried
                    if (!result.isSuccess()
                        && billingHttpResult != null
                        && billingHttpResult.getStatus() == BillingConstants.StatusCode.STATUS_3) {
                        return Observable.error(new BillingHttpException(StringDecoder.decode("")));
                    }
                    return Observable.just(result);
                }
            })
                  .retryWhen(new RetryFunction())
                  .compose(RxUtil.<SdkHttpResult>io_main())
                  .subscribe(new ResultConsumer(wrapper), new ErrorConsumer(wrapper));
        }
    }

    public final Observable<SdkHttpResult> requestOrder(@NonNull final BasePurchaseWrapper<T> wrapper) {
        // Compared by reference, so any PayInfo instance other than the one PayInfo.empty()
        // returns takes this live-purchase path.
        if (wrapper.getPayInfo() != PayInfo.empty()) {
            // The cache write is fire-and-forget on the background scheduler; its entry, keyed by
            // order id, is deleted in consumeWithRetry once consumption succeeds.
            if (wrapper.shouldCache()) {
                Observable.just(wrapper.getOrderId()).map(new Function<String, Object>() {
                    @Override
                    public Object apply(String orderId) throws Exception {
                        //Cache orders that are in progress
                        if (!TextUtils.isEmpty(orderId)) {
                            billingFlow.saveCache(orderId, OrderCache.toJson(wrapper.getPayInfo()));
                        }
                        return orderId;
                    }
                }).subscribeOn(SchedulerProvider.backgroundScheduler()).subscribe();
            }
            // The user is fetched only when missing, so the possible two-second wait is skipped
            // for infos that already carry one.
            if (TextUtils.isEmpty(wrapper.getPayInfo()
                                         .getCurUser())) {
                fetchCurUser(wrapper.getPayInfo());
            }
            return BillingApiClient.getInstance()
                                   .validatePurchase(wrapper,
                                                     wrapper.getPayInfo(),
                                                     billingFlow.getPaySdkVersion(),
                                                     wrapper.getProductType());
        }

        // Restore path: the PayInfo is rebuilt from the cached JSON stored under the wrapper's
        // order id; a missing id or an unparsable entry falls back to PayInfo.empty().
        final PayInfo purchasePayInfo;
        if (TextUtils.isEmpty(wrapper.getOrderId())) {
            purchasePayInfo = null;
        } else {
            purchasePayInfo = GsonUtil.fromJsonStr(CacheManager.getInstance()
                                                               .queryValue(wrapper.getOrderId()), PayInfo.class);
        }
        final PayInfo validateInfo = purchasePayInfo != null ? purchasePayInfo : PayInfo.empty();
        // Always called on this path, so the validation here always waits for a biz-info response
        // or the two-second timeout.
        fetchCurUser(validateInfo);
        return BillingApiClient.getInstance()
                               .validatePurchase(wrapper,
                                                 validateInfo,
                                                 billingFlow.getPaySdkVersion(),
                                                 wrapper.getProductType());
    }

    public final void fetchCurUser(final PayInfo info) {
        long startTime = System.currentTimeMillis();
        // A latch of one lets the calling thread block until the callback has fired once.
        final CountDownLatch latch = new CountDownLatch(1);
        BillingManager.getInstance()
                      .addBizInfoCallback(new BillingManager.BizInfoCallback() {
                          @Override
                          public void onBizInfoResponse(String respBizInfo) {
                              LogUtil.e(StringDecoder.decode("") + respBizInfo);
                              try {
                                  // The response is URL-encoded before being stored as the current
                                  // user; if encoding throws, curUser is left unchanged.
                                  info.setCurUser(URLEncoder.encode(respBizInfo, StringDecoder.decode("")));
                              } catch (Exception e) {
                                  e.printStackTrace();
                              } finally {
                                  // Counting down in finally releases the waiting thread even when
                                  // encoding fails.
                                  latch.countDown();
                              }
                          }
                      });
        BillingManager.getInstance()
                      .requestBizInfo();
        try {
            // On timeout the method continues without a user; the await result is ignored, so a
            // late response may still set curUser afterwards.
            latch.await(2000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            BillingReporter.reportInfo(e);
        }
        // Runs on every exit, including timeout and interrupt, so each fetch is timed.
        reportTiming(info, startTime);
    }

    /**
     * Handles one wrapper's server answer. Each branch ends with exactly one onConsumeFinished
     * call, either directly or through consumeWithRetry.
     */
    public class ResultConsumer implements Consumer<SdkHttpResult> {

        public final BasePurchaseWrapper<T> wrapper;

        public ResultConsumer(BasePurchaseWrapper<T> wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void accept(SdkHttpResult result) throws Exception {
            if (result.isSuccess()) {
                // Here rspData is re-serialized to JSON and parsed without URL-decoding, unlike
                // the retry check in processPurchases.
                String rspData = GsonUtil.toJsonStr(result.getRspData());
                BillingHttpResult httpResult = GsonUtil.fromJsonStr(TextUtils.isEmpty(rspData)
                                                                            ? ""
                                                                            : rspData, BillingHttpResult.class);
                if (httpResult == null) {
                    //Result could not be parsed, report it
                    Map<String, Object> param = BillingReporter.assembleBasicParams(wrapper, result.getRtnCode(), StringDecoder.decode(""), false);
                    BillingReporter.reportFatal(StringDecoder.decode(""), param);
                    onConsumeFinished(100);
                } else {
                    int status = httpResult.getStatus();
                    // Statuses 1, 2 and 4 go on to consumption; status 3 is reported as fatal; any
                    // other value, such as -1, simply finishes with 100.
                    switch (status) {
                        case BillingConstants.StatusCode.STATUS_1:
                        case BillingConstants.StatusCode.STATUS_2:
                        case 4:
                            // Only STATUS_1 with product type 0 reports a pay event, tagged with
                            // the system locale's country.
                            if (httpResult.getStatus() == BillingConstants.StatusCode.STATUS_1) {
                                PayInfo payInfo = wrapper.getPayInfo();
                                if (payInfo != null && payInfo.getProductType() == 0) {
                                    BillingReporter.reportPay(payInfo, IxriZaCore.getSystemLocale().getCountry());
                                }
                            }
                            BaseConsumeFlow<T> consumeFlow = billingFlow.createConsumeFlow();
                            consumeWithRetry(consumeFlow, wrapper, 0);
                            break;
                        case BillingConstants.StatusCode.STATUS_3: {
                            //Status 3 is reported as an error
                            Map<String, Object> param = BillingReporter.assembleBasicParams(wrapper, result.getRtnCode(), StringDecoder.decode(""), false);
                            BillingReporter.reportFatal(StringDecoder.decode(""), param);
                            onConsumeFinished(100);
                            break;
                        }
                        default:
                            onConsumeFinished(100);
                            break;
                    }
                }
            } else {
                //Request failed, report it
                Map<String, Object> param = BillingReporter.assembleBasicParams(wrapper, result.getRtnCode(), StringDecoder.decode(""), false);
                BillingReporter.reportFatal(StringDecoder.decode(""), param);
                onConsumeFinished(100);
            }
        }
    }

    /**
     * Reached when RetryFunction stops retrying or the chain fails otherwise; it records 100
     * first, so the batch count still moves even if reporting throws.
     */
    public class ErrorConsumer implements Consumer<Throwable> {

        public final BasePurchaseWrapper<T> wrapper;

        public ErrorConsumer(BasePurchaseWrapper<T> wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void accept(Throwable throwable) throws Exception {
            //Order verification exception, error reporting
            onConsumeFinished(100);
            Map<String, Object> param = BillingReporter.assembleBasicParams(
                    wrapper,
                    String.valueOf(6),
                    Log.getStackTraceString(throwable),
                    false);
            BillingReporter.reportFatal(StringDecoder.decode(""), param);
        }
    }

    /**
     * retry starts at 0, so a failed consume is tried once more with retry 1. If that second
     * attempt also fails, the failure is reported as fatal and the wrapper finishes with 100,
     * which gives at most two attempts per wrapper.
     */
    public final void consumeWithRetry(final BaseConsumeFlow<T> consumeFlow, final BasePurchaseWrapper<T> wrapper, final int retry) {
        consumeFlow.consume(wrapper, wrapper.getProductType(), new ConsumeCallback() {
            @Override
            public void onComplete(boolean success, String msgId, String orderId) {
                // Every attempt, successful or not, is reported before the outcome is handled.
                reportPurchase(wrapper, msgId, orderId, success);
                if (success) {
                    // The 0 is recorded before the cache entries under order id and game order
                    // number are deleted.
                    onConsumeFinished(0);
                    if (!TextUtils.isEmpty(wrapper.getOrderId())) {
                        billingFlow.deleteCache(wrapper.getOrderId());
                    }
                    if (!TextUtils.isEmpty(wrapper.getGameOrderSn())) {
                        billingFlow.deleteCache(wrapper.getGameOrderSn());
                    }
                } else {
                    // Capacity 3 with load factor 1 holds the three entries without resizing.
                    HashMap<String, Object> log = new HashMap<>(3, 1);
                    log.put(StringDecoder.decode(""), wrapper.getOrderId());
                    log.put(StringDecoder.decode(""), retry);
                    log.put(StringDecoder.decode(""), msgId);

                    BillingReporter.reportInfo(StringDecoder.decode(""), log);
                    if (retry < 1) {
                        consumeWithRetry(consumeFlow, wrapper, retry + 1);
                    } else {
                        Map<String, Object> param = BillingReporter.assembleBasicParams(wrapper, String.valueOf(msgId), orderId, false);
                        param.put(StringDecoder.decode(""), wrapper.getPayInfo() == null ? "" : wrapper.getPayInfo()
                                                                                                       .getGameOrderSn());
                        param.put(StringDecoder.decode(""), wrapper.getOrderId());
                        BillingReporter.reportFatal(StringDecoder.decode(""), param);
                        onConsumeFinished(100);
                    }
                }
            }
        });
    }

    //Collects one purchase result and notifies once all purchases are finished
    public final synchronized void onConsumeFinished(int code) {
        // Synchronized so that completions from different threads cannot interleave the add, the
        // decrement and the final check.
        results.add(code);
        int unFinished = pendingCount.decrementAndGet();
        LogUtil.e(StringDecoder.decode("") + unFinished);
        // The test uses <= rather than ==, so extra calls beyond the wrapper count also notify.
        // For example, three wrappers finishing 0, 0, 100 bring the count to 2, 1, 0; allSuccess
        // becomes false, and notifyCallback then reports 100.
        if (unFinished <= 0) {
            if (billingFlow.purchaseCallback != null && callbackEnabled) {
                boolean allSuccess = true;
                for (int result : results) {
                    if (result != 0) {
                        allSuccess = false;
                        break;
                    }
                }
                notifyCallback(allSuccess);
            }
            // Runs whether or not the callback was enabled, so restore processing always advances
            // to the next item.
            if (restoreFlow != null) {
                billingFlow.processNext();
            }
        }
    }

    /**
     * Reports how long fetching the current user took.
     */
    public final void reportTiming(PayInfo payInfo, long startTime) {
        // Catching Throwable keeps a null payInfo or a reporting failure from breaking
        // fetchCurUser, which calls this on every path.
        try {
            long endTime = System.currentTimeMillis();
            long timing = endTime - startTime;
            LogUtil.e(StringDecoder.decode("") + timing);
            Map<String, Object> infoMap = new HashMap<>(5);
            infoMap.put(StringDecoder.decode(""), startTime);
            infoMap.put(StringDecoder.decode(""), timing);
            infoMap.put(StringDecoder.decode(""), payInfo.getBizInfo());
            infoMap.put(StringDecoder.decode(""), payInfo.getCurUser());
            BillingReporter.reportInfo(StringDecoder.decode(""), infoMap);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Adds the game order number (empty when the wrapper has no PayInfo) and the wrapper's order
     * id to the basic parameters, then reports at info level.
     */
    public final void reportPurchase(BasePurchaseWrapper<T> wrapper, String msgId, String orderId, boolean success) {
        Map<String, Object> param = BillingReporter.assembleBasicParams(wrapper, msgId, orderId, success);
        param.put(StringDecoder.decode(""), wrapper.getPayInfo() == null ? "" : wrapper.getPayInfo()
                                                                                       .getGameOrderSn());
        param.put(StringDecoder.decode(""), wrapper.getOrderId());
        BillingReporter.reportInfo(StringDecoder.decode(""), param);
    }
}
