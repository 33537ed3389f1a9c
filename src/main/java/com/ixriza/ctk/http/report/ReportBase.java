/*
 * Forms a chain of event uploaders linked by mNextReport. Each uploader handles the one event type
 * that getWhatName returns, and subclasses build the HTTP call for a given request body. report
 * turns a params map into an EventModel on an io thread and sends it. A server business error
 * drops the event, and any other failure saves it to EventDatabase. Cached events are routed along
 * the chain to the uploader whose name matches and collected there. reportLogDbSync then sends
 * each uploader's collection, deletes it from the database on success, and moves on to the next
 * link.
 */
package com.ixriza.ctk.http.report;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.core.CtkCoreManager;
import com.ixriza.ctk.http.HttpRequestConfig;
import com.ixriza.ctk.http.HttpResultModel;
import com.ixriza.ctk.http.HttpResultSubscriber;
import com.ixriza.ctk.http.ServerBusinessException;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.sdk.report.ctk.ActivityMonitor;
import com.ixriza.sdk.report.ctk.CtkLog;
import com.ixriza.sdk.report.ctk.CtkUtils;
import com.ixriza.sdk.report.ctk.EventDatabase;
import com.ixriza.sdk.report.ctk.EventModelFactory;
import com.ixriza.sdk.report.ctk.GsonProvider;
import com.ixriza.sdk.report.ctk.RequestBodyFactory;
import com.ixriza.sdk.report.ctk.SessionTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 所有上传接口类的父类
 */
public abstract class ReportBase {
    /**
     * The next uploader in the chain. Null ends both routing and the cached-report recursion.
     */
    public ReportBase mNextReport;

    /**
     * 记录上次未上传成功的LogModel
     */
    private ArrayList<EventModel> lastUnReportEventList = new ArrayList<>();


    /**
     * 数据包装
     */
    private EventModel genLogModel(Map<String, Object> params) {
        EventModel logModel = EventModelFactory.create(this.getWhatName(), params);
        // The type name is set on the model again after the factory has built it, so it always
        // matches this uploader.
        logModel.setWhatName(getWhatName());
        CtkLog.info("reportBase 当前要上报的事件已经被包装为："+logModel);
        return logModel;
    }

    /**
     * 获取上报请求配置
     * @param eventList 要上报的事件列表
     * @param isRemain remain数量是否需要扣除当前要上报的数量
     */
    private HttpRequestConfig requestConfig(final ArrayList<EventModel> eventList, final boolean isRemain) {
        // The parameters are rebuilt on each call to getParamsValueMap, so remain reflects the
        // database count at the time of the request.
        return new HttpRequestConfig() {
            @Override
            public Map<String, Object> getParamsValueMap() {
                ArrayList<Map<String,Object>> loglistJSON = new ArrayList<>();
                for (EventModel eventModel : eventList) {
                    // Each event's stored data is a JSON string. Parsing it back into a map makes
                    // loglist serialize as nested objects rather than quoted strings.
                    loglistJSON.add(GsonProvider.getInstance().getGson().fromJson(eventModel.getData(), new TypeToken<Map<String, Object>>() {
                    }.getType()));
                }
                final Map<String, Object> params = new HashMap<>();
                params.put("max_size", ActivityMonitor.getInstance().getMaxSize());
                params.put("loglist", loglistJSON);
                String whatName = getWhatName();
                // Only the "client" type sends remain. With 10 rows stored and 3 cached events
                // being sent, isRemain true gives 7, because those 3 are already in the database.
                // A live report passes false, since its event is not stored, so remain stays 10.
                if (TextUtils.equals(whatName, "client")) {
                    long count = EventDatabase.getInstance().getCount(whatName);
                    params.put("remain", isRemain ? (count - eventList.size()) : count);
                }
                return params;
            }

            @Override
            public Observable<HttpResultModel> getRequestObservable(ReportApiService apiService) {
                // This calls getParamsValueMap again, so the map and the count are built at the
                // moment the request is made.
                RequestBody requestBody = RequestBodyFactory.create(getParamsValueMap(), GsonProvider
                        .getInstance().getGson());
                return getObsevableReport(apiService, requestBody);

            }
        };
    }


    /**
     * 获取上报请求回调
     */
    private HttpResultSubscriber resultSubscriber(final ArrayList<EventModel> eventList) {

        return new HttpResultSubscriber() {

            @Override
            public void onSuccess(String msg) {
                CtkLog.info("reportBase 事件上报成功");
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                // A server business error means the request reached the server and was rejected,
                // so the event is only recorded as a failure and discarded. Any other error is
                // treated as retryable and stored.
                if (e instanceof ServerBusinessException) {
                    ServerBusinessException serverException = (ServerBusinessException) e;
                    if (CTKLibrary.getInstance().isDebug()) {
                        CtkLog.error("reportBase 事件上报失败，发生服务端接口业务错误，错误代码为："+
                                serverException.getErrorCode()+", 错误信息为："+serverException.getMessage());
                    }
                    CtkCoreManager.getInstance().recordFailure(getWhatName(), "事件上报失败,事件被舍弃,接口业务原因："+serverException, eventList);
                } else {
                    CtkCoreManager.getInstance().recordFailure(getWhatName(), "事件上报失败,存入缓存,原因：" + e + CtkUtils.getStackTraceString(e), eventList);
                    if (CTKLibrary.getInstance().isDebug()) {
                        CtkLog.error("reportBase 事件上报失败，将事件存入数据库中：\n"+
                                eventList);
                    }

                    // Stored events can later be routed back through addLastUnReportModel and sent
                    // by reportLogDbSync.
                    insertDB(eventList);
                }
            }

        };
    }

    /**
     * 将未上报的事件存入对应上报类的列表中
     *
     * @param whatName 事件类型名
     * @param logModel 未上报的事件
     */
    public void addLastUnReportModel(String whatName, EventModel logModel) {
        // An event whose name matches no uploader in the chain reaches the null end and is dropped
        // without notice.
        if (TextUtils.equals(getWhatName(), whatName)) {
            lastUnReportEventList.add(logModel);
        } else {
            if (mNextReport != null) {
                mNextReport.addLastUnReportModel(whatName, logModel);
            }
        }
    }

    /**
     * 存入数据库
     */
    public void insertDB(ArrayList<EventModel> eventList) {
        EventDatabase.getInstance().insert(eventList);
    }

    public abstract String getWhatName();
    
    public abstract Observable<HttpResultModel> getObsevableReport(ReportApiService reportService, RequestBody requestBody);

    // 以同步方式上报上次未上报的数据
    public void reportLogDbSync() {
        // An empty list skips the request, but the recursion below still runs, so later links are
        // still processed.
        if (!lastUnReportEventList.isEmpty()) {
            HttpRequestConfig requestConfig = requestConfig(lastUnReportEventList, true);
            HttpResultSubscriber resultSubscriber = new HttpResultSubscriber() {

                @Override
                public void onSuccess(String msg) {
                    // Database rows are deleted only after a successful upload. On failure they
                    // stay stored for a later pass.
                    EventDatabase.getInstance().delete(lastUnReportEventList);
                    lastUnReportEventList.clear();
                }

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    CtkCoreManager.getInstance().recordFailure(getWhatName(), "事件从缓存上报失败,不删除缓存,原因："+
                                    e + CtkUtils.getStackTraceString(e),
                            lastUnReportEventList);
                    // Only the in-memory list is cleared on failure. The events remain in the
                    // database, so the next collection picks them up again.
                    lastUnReportEventList.clear();
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // onFinished also clears the list, so it is emptied whatever the outcome.
                    lastUnReportEventList.clear();
                }
            };
            try {
                if (CTKLibrary.getInstance().isDebug()) {
                    CtkLog.info("reportBase lastUnlogEventList:" + lastUnReportEventList);
                }
                SessionTracker.getInstance().reportCached(requestConfig, resultSubscriber);
            } catch (Throwable throwable) {
                CtkCoreManager.getInstance().recordFailure(getWhatName(), "事件从缓存上报失败,不删除缓存,原因："+
                                throwable + CtkUtils.getStackTraceString(throwable),
                        lastUnReportEventList);
                lastUnReportEventList.clear();
            }
        }

        if (mNextReport != null) {
            // Each link processes its own list before passing control on, so the chain is handled
            // from head to tail.
            mNextReport.reportLogDbSync();
        }
    }


    /**
     * 在后台线程包装并上报事件
     */
    public void report(final Map<String, Object> params) {
        // The source emits exactly one wrapped event and no completion. Wrapping runs on the io
        // scheduler because subscribeOn sets where subscribe executes.
        Observable.create(new ObservableOnSubscribe<EventModel>() {
            @Override
            public void subscribe(ObservableEmitter<EventModel> subscriber) throws Exception {
                EventModel eventModel = genLogModel(params);

                subscriber.onNext(eventModel);
            }
        }).subscribeOn(Schedulers.io())
        .subscribe(new Consumer<EventModel>() {
                       @Override
                       public void accept(EventModel event) throws Exception {
                           // 事件上报
                           CtkLog.info("reportBase 当前策略是实时上报，开启线程上报包装好的事件");
                           ArrayList<EventModel> eventList = new ArrayList<>();
                           // The live event is sent as a one-item list so it can reuse the same
                           // request and callback builders as cached batches.
                           eventList.add(event);
                           try {
                               HttpRequestConfig requestConfig = requestConfig(eventList, false);
                               HttpResultSubscriber resultSubscriber = resultSubscriber(eventList);
                               SessionTracker.getInstance().report(requestConfig, resultSubscriber);
                           } catch (Throwable e) {
                               // Failures here are recorded with the original params rather than
                               // the event list, because the request may not have been built.
                               CtkCoreManager.getInstance().recordFailure(getWhatName(), params, e);
                           }
                       }
                   }, new Consumer<Throwable>() {
                       @Override
                       public void accept(Throwable throwable) throws Exception {
                           if (CTKLibrary.getInstance().isDebug()) {
                               CtkLog.error( " reportBase包装事件失败，这条事件被舍弃，异常的原因是：\n"+throwable.getMessage());
                           }
                           // Reached when genLogModel throws. No event exists yet, so the params
                           // are recorded and nothing is stored.
                           CtkCoreManager.getInstance().recordFailure(getWhatName(), params, throwable);
                       }
                   });
    }

}
