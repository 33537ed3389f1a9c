/*
 * Reports events either at once or through a local cache. reportEvent builds an EventModel on an
 * io thread and, depending on the report strategy, either stores it in EventCache or sends it as a
 * one-item batch. reportCachedEvents sends up to max size cached events as one batch.
 * EventReportRequest and EventReportCallback share a fromCache flag that decides the count sent as
 * remain and what happens to the events afterwards. Cached batches are deleted only after success.
 * Fresh events are saved to the cache on transport failures but discarded on server business
 * errors.
 */
package com.ixriza.sdk.report.ctk;

import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.core.CtkCoreManager;
import com.ixriza.ctk.http.HttpRequestConfig;
import com.ixriza.ctk.http.HttpResultModel;
import com.ixriza.ctk.http.HttpResultSubscriber;
import com.ixriza.ctk.http.ServerBusinessException;
import com.ixriza.ctk.http.report.ReportApiService;
import com.ixriza.ctk.model.EventModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventReporter {

    public static final String TAG = CtkLog.TAG_PREFIX + EventReporter.class.getName();

    /**
     * 上报缓存中的数据
     */
    public void reportCachedEvents() {
        // The batch size is capped by ActivityMonitor's max size, so a large cache drains over
        // several calls.
        final ArrayList<EventModel> events = EventCache.getInstance().loadEvents(ActivityMonitor.getInstance().getMaxSize());
        if (events != null && events.size() != 0) {
            try {
                // If send throws, the events stay in the cache and are only passed to
                // handleFailure with a reason.
                SessionTracker.getInstance().sendCached(new EventReportRequest(events, true),
                        new EventReportCallback(events, true));
            } catch (Throwable throwable) {
                String reason = "事件从缓存上报失败,不删除缓存,原因：" + throwable + ThrowableUtils.getStackTrace(throwable);
                CtkCoreManager.getInstance().handleFailure("event", reason, events);
            }
        } else {
            CtkLog.info(TAG, "reportEvent sync 数据库中event无可上报的数据");
        }
    }

    /**
     * 上报单个事件
     */
    public void reportEvent(final String eventName, final Map<String, Object> map) {
        final String tag = TAG;
        // buildEvent runs inside subscribe, so an exception it throws is routed by RxJava to the
        // error consumer below instead of the calling thread.
        Observable.create(new ObservableOnSubscribe<EventModel>() {
            @Override
            public void subscribe(ObservableEmitter<EventModel> emitter) {
                CtkLog.info(tag, "create thread name = " + Thread.currentThread().getName());
                emitter.onNext(buildEvent(eventName, map));
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<EventModel>() {
                    @Override
                    public void accept(EventModel eventModel) {
                        // Per its log message, strategy 2 means interval reporting and the event
                        // is only stored; any other value sends it now.
                        if (ActivityMonitor.getInstance().getReportStrategy() == 2) {
                            CtkLog.info(tag, "当前策略是间隔上报，包装好的事件将被存入数据库");
                            EventCache.getInstance().saveEvent(eventModel);
                        } else {
                            CtkLog.info(tag, "当前策略是实时上报，开启线程上报包装好的事件");
                            // Wrapping the event in a list lets it use the same request and
                            // callback as cached batches; fromCache false means a transport
                            // failure will save it to the cache.
                            ArrayList<EventModel> eventModels = new ArrayList<>();
                            eventModels.add(eventModel);
                            try {
                                SessionTracker.getInstance().send(new EventReportRequest(eventModels, false),
                                        new EventReportCallback(eventModels, false));
                            } catch (Throwable e) {
                                // When send itself throws, the event is not cached; it goes only
                                // to handleFailure along with its name and map.
                                CtkCoreManager.getInstance().handleFailure(eventName, map, e);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        CtkLog.error(tag, "包装事件失败，这条事件被舍弃，异常的原因是：\n" + throwable.getMessage());
                        CtkCoreManager.getInstance().handleFailure(eventName, map, throwable);
                    }
                });

    }

    /**
     * 根据事件名称和数据包装事件
     *
     * @param eventName 事件名称
     * @param map       事件数据
     * @return 包装好的事件
     */
    public final EventModel buildEvent(String eventName, Map<String, Object> map) {
        // The event is tagged with the what-name "event" after the factory builds it.
        final EventModel eventModel = EventModelFactory.create(eventName, map);
        eventModel.setWhatName("event");
        CtkLog.info(TAG, "当前要上报的事件已经被包装为：\n" + eventModel);
        return eventModel;
    }

    public class EventReportRequest extends HttpRequestConfig {

        public ArrayList<EventModel> events;
        public boolean fromCache;

        public EventReportRequest(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public Map<String, Object> getParamsValueMap() {
            ArrayList<Map<String, Object>> logList = new ArrayList<>();
            for (EventModel event : events) {
                // Each event's stored data string is parsed back into a map through the shared
                // Gson instance, so loglist is sent as nested objects rather than strings.
                logList.add((Map<String, Object>) GsonProvider.getInstance().getGson()
                        .fromJson(event.getData(),
                                new TypeToken<Map<String, Object>>(){}.getType()));
            }
            // 数据库内还剩多少数据未上报
            long currentCount = EventCache.getInstance().getCount();
            Map<String, Object> params = new HashMap<>();
            // A cached batch is still in the database, so its own size is subtracted: a count of
            // 50 with a batch of 20 reports 30. Fresh events were never stored, so the count is
            // sent as it is.
            params.put("remain", fromCache ? (currentCount - events.size()) : currentCount);
            params.put("max_size", ActivityMonitor.getInstance().getMaxSize());
            params.put("loglist", logList);
            return params;
        }

        @Override
        public Observable<HttpResultModel> getRequestObservable(ReportApiService reportApiService) {
            // This request signs its params with buildSignedParams before calling reportEvent.
            return reportApiService.reportEvent(
                    RequestSigner.buildSignedParams(getParamsValueMap(),
                            GsonProvider.getInstance().getGson()));
        }

    }

    public class EventReportCallback extends HttpResultSubscriber {

        public ArrayList<EventModel> events;
        public boolean fromCache;

        public EventReportCallback(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public void onFailed(Throwable throwable) {
            super.onFailed(throwable);
            // 根据异常的类型分情况处理
            if (throwable instanceof ServerBusinessException) {
                // 如果是服务端接口业务错误，只打印错误日志，不存入数据库
                ServerBusinessException exception = (ServerBusinessException) throwable;
                CtkLog.error(TAG, "事件上报失败，发生服务端接口业务错误，错误代码为："
                        + exception.getErrorCode() + ", 错误信息为：" + exception.getMessage());
                String reason = "事件上报失败,事件被舍弃,接口业务原因：" + exception;
                // Only the reason text differs: neither case saves or deletes events, so fresh
                // events are dropped and a cached batch stays for the next attempt.
                if (fromCache) {
                    reason = "事件从缓存上报失败,不删除缓存,原因：" + exception;
                }
                CtkCoreManager.getInstance().handleFailure("event", reason, events);
            } else {
                // 其他异常
                String reason = "事件上报失败,存入缓存,原因：" + throwable + ThrowableUtils.getStackTrace(throwable);
                if (fromCache) {
                    // 如果本身数据是从数据库中来的，再次失败不需要再次进行存储
                    CtkLog.error(TAG, "事件上报失败，这些事件是从缓存（数据库）中取得的，不要重复入库：\n" + events);
                    reason = "事件从缓存上报失败,不删除缓存,原因：" + throwable + ThrowableUtils.getStackTrace(throwable);
                    CtkCoreManager.getInstance().handleFailure("event", reason, events);
                } else {
                    CtkCoreManager.getInstance().handleFailure("event", reason, events);
                    CtkLog.error(TAG, "事件上报失败，将事件存入数据库中：\n" + events);
                    // Saved events are picked up again by a later reportCachedEvents call.
                    EventCache.getInstance().saveEvents(events);
                }
            }
        }

        @Override
        public void onSuccess(String rs) {
            CtkLog.info(TAG, "事件上报成功");
            // Only cached batches need deleting; events sent fresh were never stored.
            if (fromCache) {
                // 如果是从数据库中取得的事件，到这里证明已经上报成功了，就需要删除缓存
                EventCache.getInstance().deleteEvents(events);
            }
        }

    }


}
