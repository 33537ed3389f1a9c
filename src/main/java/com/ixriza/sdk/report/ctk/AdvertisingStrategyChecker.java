/*
 * Checks the device's advertising strategy without blocking the caller. checkAdvertisingStrategy
 * moves the work onto the RxJava io scheduler, where SessionTracker sends an
 * AdvertisingStrategyRequest paired with an AdvertisingStrategyCallback. The request supplies the
 * signed params for the report API call. The callback turns the response into an
 * AdvertisingStrategyModel for the listener. Every outcome, success or failure, ends in logCheck
 * with the milliseconds since the start time captured when the check began.
 */
package com.ixriza.sdk.report.ctk;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.ctk.http.HttpRequestConfig;
import com.ixriza.ctk.http.HttpResultModel;
import com.ixriza.ctk.http.HttpResultSubscriber;
import com.ixriza.ctk.http.report.ReportApiService;
import com.ixriza.ctk.listener.AdvertisingStrategyListener;
import com.ixriza.ctk.model.AdvertisingStrategyModel;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备广告策略检查
 */
public class AdvertisingStrategyChecker {

    /**
     * 设备广告策略检查
     */
    public void checkAdvertisingStrategy(final Map<String, Object> params, final AdvertisingStrategyListener listener) {
        // Captured before scheduling, so the logged cost also includes any wait for an io thread.
        final long startTime = System.currentTimeMillis();
        // The single item 1 only triggers the work on the io thread; its value is never read.
        Observable.just(1).subscribeOn(Schedulers.io()).subscribe(new Consumer<Integer>(){

            @Override
            public void accept(Integer integer) throws Exception {
                // A throw from send is only logged as a failed check; the listener gets no model
                // on this path.
                try {
                    SessionTracker.getInstance().send(new AdvertisingStrategyRequest(params),
                            new AdvertisingStrategyCallback(startTime, listener));
                } catch (Throwable e) {
                    logCheck(System.currentTimeMillis() - startTime, false, e);
                }
            }

        }, new Consumer<Throwable>(){

            // Handles errors raised by the stream itself rather than by send.
            @Override
            public void accept(Throwable throwable) throws Exception {
                logCheck(System.currentTimeMillis() - startTime, false, throwable);
            }

        });
    }
    
    /**
     * 记录检查的耗时和结果日志
     */
    public final void logCheck(long cost, boolean rs, Throwable e) {
        // On success the map holds cost, rs "success" and a fixed statusCode 200; on failure it
        // holds rs "fail" and the stack trace, or an empty string when e is null. Any exception
        // thrown while logging is caught and written to CtkLog, so it never reaches callers.
        try {
            Map<String, Object> custom = new HashMap<>();
            custom.put("cost", cost);
            if (rs) {
                custom.put("rs", "success");
                custom.put("statusCode", 200);
            } else {
                custom.put("rs", "fail");
                custom.put("message", e == null ? "" : Log.getStackTraceString(e));
            }
            IxriZaLogger.logInfo("common", "ctkLogCheck", null, custom);
        } catch (Exception ex) {
            CtkLog.error(Log.getStackTraceString(ex));
        }
    }

    public class AdvertisingStrategyRequest extends HttpRequestConfig {
        
        public Map<String, Object> params;

        public AdvertisingStrategyRequest(Map<String, Object> params) {
            this.params = params;
        }

        @Override
        public Map<String, Object> getParamsValueMap() {
            return params;
        }

        @Override
        public Observable<HttpResultModel> getRequestObservable(ReportApiService reportApiService) {
            // The params map is returned unchanged, then signed with the shared Gson instance
            // before it goes to runAdvertingStrategyCheck.
            return reportApiService.runAdvertingStrategyCheck(
                    RequestSigner.signParams(getParamsValueMap(),
                            GsonProvider.getInstance().getGson()));
        }

    }

    public class AdvertisingStrategyCallback extends HttpResultSubscriber {

        public long startTime;
        public AdvertisingStrategyListener listener;

        public AdvertisingStrategyCallback(long startTime, AdvertisingStrategyListener listener) {
            this.startTime = startTime;
            this.listener = listener;
        }
        
        @Override
        public void onFailed(Throwable e) {
            // The listener is given success false and flag 0, the same defaults used for an
            // unparsable body in onSuccess.
            super.onFailed(e);
            if (listener != null) {
                AdvertisingStrategyModel model = new AdvertisingStrategyModel();
                model.setSuccess(false);
                model.setFlag(0);
                listener.advertisingStrategy(model);
            }
            logCheck(System.currentTimeMillis() - startTime, false, e);
        }

        @Override
        public void onSuccess(String rs) {
            AdvertisingStrategyModel model = new AdvertisingStrategyModel();
            model.setSuccess(true);
            try {
                // An empty body or the literal text "null" is read as an empty object, so it
                // gives flag 0 below.
                if (TextUtils.isEmpty(rs) || TextUtils.equals("null", rs)) {
                    rs = "{}";
                }
                JSONObject jsonObject = new JSONObject(rs);
                // optInt gives 0 when flag is absent or not numeric, so {"flag":1} yields 1 and {}
                // yields 0.
                int flag = jsonObject.optInt("flag");
                model.setFlag(flag);
                CtkLog.info("设备广告策略检查：" + flag);
                logCheck(System.currentTimeMillis() - startTime, true, null);
            } catch (Throwable e) {
                e.printStackTrace();
                model.setSuccess(false);
                model.setFlag(0);
                logCheck(System.currentTimeMillis() - startTime, false, e);
            }
            // Placed after the try, so the listener receives exactly one model whichever branch
            // ran.
            if (listener != null) {
                listener.advertisingStrategy(model);
            }
        }

    }

}
