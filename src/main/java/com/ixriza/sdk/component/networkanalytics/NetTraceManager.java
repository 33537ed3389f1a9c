/*
 * Runs a repeating network probe. startPing hands one PingTask for the configured IP list to a
 * shared executor, then reposts itself on the main-thread handler every netTraceRate seconds. When
 * a task finishes, its listener passes the results to reportPingResults, which encodes them as
 * protobuf and uploads them. If the upload fails, recordNetTrace sends the same data to
 * Crashlytics instead. Settings are copied from the server config when the singleton is first
 * built.
 */
package com.ixriza.sdk.component.networkanalytics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.protobuf.AbstractMessageLite;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.networkanalytics.http.NetTracePingReportModel;
import com.ixriza.sdk.component.networkanalytics.runtime.RuntimeStatus;
import com.ixriza.sdk.component.networkanalytics.runtime.ping.PingResult;
import com.ixriza.sdk.component.networkanalytics.runtime.ping.PingResultListener;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.Reflection;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetTraceManager {

    /**
     * These four fields are copied from ServerConfig only in the constructor, so later config
     * changes are not seen unless the fields are reassigned.
     */
    public boolean netTraceEnabled;
    public List<String> netIpList;
    public int netTraceRate;
    public int netPingCount;

    /**
     * Static, so all instances share it. Its one thread runs queued ping tasks one after another.
     * stop() shuts it down for the whole process, and startPing catches and logs any later
     * rejected execute.
     */
    public static ExecutorService executor = ThreadPool.newFixedThreadPool("NetworkAnalyticaManager", 1);


    /**
     * Whatever ServerConfigManager holds when getInstance is first called decides whether tracing
     * runs.
     */
    public NetTraceManager() {
        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        this.netTraceEnabled = config.isNetTraceEnable();
        this.netIpList = config.getNetIpList();
        this.netTraceRate = config.getNetTraceRate();
        this.netPingCount = config.getNetPingCount();
    }

    /**
     * Cancels the pending reschedule. ExecutorService.shutdown still lets an already submitted
     * ping task finish.
     */
    public void stop() {
        if (executor != null) {
            executor.shutdown();
        }
        handler.removeCallbacks(pingRunnable);
    }

    /**
     * Double-checked locking. The volatile field publishes the fully built instance, and the
     * second null check inside the lock stops two racing callers from each creating one.
     */
    public static volatile NetTraceManager instance;

    public static NetTraceManager getInstance() {
        if (instance == null) {
            synchronized (NetTraceManager.class) {
                if (instance == null) {
                    instance = new NetTraceManager();
                }
            }
        }
        return instance;
    }

    public long delayMillis = 10000L;

    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run starts one round, and startPing reposts this runnable, which forms the loop. The
     * loop ends as soon as a round does not repost it.
     */
    public Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            if (netTraceEnabled) {
                startPing();
            } else {
                handler.removeCallbacks(pingRunnable);
            }
        }
    };

    /**
     * Invoked from PingTask.run on the executor thread, so the report is built and sent off the
     * main thread.
     */
    public PingResultListener pingResultListener = new PingResultListener() {
        @Override
        public void onPingFinish(List<PingResult> results, List<RuntimeStatus> status) {
            reportPingResults(results, status);
        }
    };

    /**
     * Pings every configured IP on the executor and schedules the next round
     * after netTraceRate seconds.
     */
    public void startPing() {
        // With tracing off or no targets, nothing is pinged or rescheduled, so the loop stops
        // here.
        if (netTraceEnabled && netIpList != null && !netIpList.isEmpty()) {
            List<PingTask.PingTarget> pingTargets = new ArrayList<>();
            for (String ip : netIpList) {
                pingTargets.add(new PingTask.PingTarget(ip, netPingCount));
            }
            try {
                PingTask runnable = new PingTask(pingTargets, pingResultListener);
                executor.execute(runnable);
            } catch (Throwable e) {
                IxriZaLogger.logError("common", e);
            }
            // Reschedules even if execute threw. The rate is widened to long before multiplying,
            // so 60 gives 60000 ms without int overflow.
            handler.postDelayed(pingRunnable, (long) netTraceRate * 1000);
        }
    }

    public final MediaType mediaType = MediaType.get("application/x-protobuf; charset=utf-8");

    /**
     * upload the ping results as a report
     */
    public final void reportPingResults(List<PingResult> pingResults, List<RuntimeStatus> status) {
        // A null or empty list makes no request, so recordNetTrace is never reached.
        if (pingResults == null || pingResults.size() <= 0) {
            return;
        }
        List<NetTracePingReportModel> pingReportBeans = new ArrayList<>();
        for (PingResult pingResult : pingResults) {
            NetTracePingReportModel pingReportBean = new NetTracePingReportModel();
            pingReportBean.setSdid(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
            pingReportBean.setLtid(AccountProvider.getUserId());
            pingReportBean.setServerIp(pingResult.getTargetIp());
            pingReportBean.setLoss(pingResult.lossRate());
            pingReportBean.setMaxDuration(pingResult.maxDelay());
            pingReportBean.setMinDuration(pingResult.minDelay());
            pingReportBean.setAvgDuration(pingResult.averageDelay());
            pingReportBean.setNetwork(NetworkUtil.getNetworkType(IxriZaCore.getApplicationContext()));
            pingReportBean.setCarrier(NetworkUtil.getCarrier(IxriZaCore.getApplicationContext()));
            // Counts the packages the result actually holds, not the configured netPingCount.
            pingReportBean.setNetPingCount(pingResult.getPingPackages().size());
            pingReportBeans.add(pingReportBean);
        }
        AbstractMessageLite message = NetTraceEncoder.encode(pingReportBeans);
        RequestBody body;
        try {
            body = RequestBody.create(mediaType, message.toByteArray());
            // The request is only built inside generateObservable. Success needs no follow-up, and
            // only a failure leads to recordNetTrace.
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    // do real request here
                    return NetTraceApi.getService().networkReport(body);
                }
            }, new SdkHttpResultObserver(false) {
                @Override
                public void onSuccess(String result) throws Exception {

                }

                @Override
                public void onFailed(Throwable e) {
                    recordNetTrace(pingReportBeans, NetTraceManager.this.netIpList);
                }
            });
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 上报异常
     *
     * via Firebase Crashlytics
     *
     * @param netTraceList ping report models
     * @param ipList       the configured ping targets
     */
    public final void recordNetTrace(List<NetTracePingReportModel> netTraceList, List<String> ipList) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("sdkVersion", IxriZaCore.getSdkVersion());
        map.put("ipList", ipList);
        String clsName = NetTraceManager.class.getName();
        List<StackTraceElement> stackTraceElements = new ArrayList<>();
        int j = 0;
        for (NetTracePingReportModel netTrace : netTraceList) {
            if (netTrace == null) {
                continue;
            }
            // Each synthetic frame carries one report: the method name holds the model as JSON,
            // the file name holds the server IP, and the line number holds a running index. For
            // models [a, null, b], the frames get indexes 0 and 1.
            stackTraceElements.add(new StackTraceElement(clsName, GsonUtil.toJsonStr(netTrace), netTrace.getServerIp(), j++));
        }
        try {
            String desc = GsonUtil.toJsonStr(map);


            StackTraceElement[] elements = stackTraceElements.toArray(new StackTraceElement[stackTraceElements.size()]);
            // Never thrown. It only carries the SDK version and IP list as its message, plus the
            // frames, to Crashlytics.
            Throwable throwable = new Throwable("netTrace:\n" + desc);
            throwable.setStackTrace(elements);
            // Reached through reflection, so there is no compile-time reference to Firebase. Any
            // failure here or in the JSON step is logged, not propagated.
            Object obj = Reflection.invokeStaticMethod("com.google.firebase.crashlytics.FirebaseCrashlytics", "getInstance", null);
            Reflection.invokeInstanceMethod(obj, "recordException", new Class[]{Throwable.class}, throwable);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
}
