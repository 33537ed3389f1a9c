/*
 * Runs a repeating timer and passes each tick to registered listeners, but only while the app is
 * in the foreground and the network is available. init must be called first: it stores the
 * context, creates the disposable container, registers this object for background and network
 * changes, then tries to start. Background and network callbacks switch the timer on and off
 * through start and stop. The running flag, guarded by both synchronized methods, keeps a second
 * timer from being created.
 */
package com.ixriza.ctk.core;

import android.content.Context;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.report.ctk.ActivityMonitor;
import com.ixriza.sdk.report.ctk.CtkLog;
import com.ixriza.sdk.report.ctk.CtkUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务管理器
 */
public class SchedulerManager implements CTKLibrary.OnAppBackgroundStatusListener, CTKLibrary.OnAppNetworkStatusListener{

    public Context context;
    public CompositeDisposable disposables;
    public ArrayList<SchedulerListener> listeners = new ArrayList<>();

    public volatile boolean running;

    public SchedulerManager() {

    }

    public static SchedulerManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 调度器是否可以启动
     * 调度器可以启动需要满足的条件详细如下：
     * （1）当前没有正在运行
     * （2）应用不在后台（应用在前台）
     * （3）网络可用
     */
    public final boolean canStart() {
        // Reads context, so init must have set it. The order of checks matches the reason logged
        // in start: already running first, then background, otherwise network.
        return !running && (!CTKLibrary.getInstance().isOnBackground()) && (CtkUtils.isNetworkAvailable(context));
    }

    public void init(Context context) {
        this.context = context;
        // start and stop both use disposables, so neither works before init has created it.
        disposables = new CompositeDisposable();
        running = false;
        CTKLibrary.getInstance().registerAppBackgroundStatusListener(this);
        CTKLibrary.getInstance().registerAppNetworkStatusListener(this);
        start();
    }

    public static class InstanceHolder {
        public static final SchedulerManager INSTANCE = new SchedulerManager();

        public static SchedulerManager getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    public void addListener(SchedulerListener listener) {
        // A listener already in the list is not added again, so it gets one callback per tick.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SchedulerListener listener) {
        listeners.remove(listener);
    }

    @UiThread
    public synchronized void start() {
        CtkLog.info("准备启动调度器");

        if (!canStart()) {
            // The nested conditional follows canStart: running gives the first reason, background
            // the second, and any other failure is reported as the network.
            CtkLog.info("调度器不启动，原因是：" + (running?"调度器已经在运行中了":CTKLibrary.getInstance().isOnBackground()?"应用在后台":"网络无法访问"));
            return;
        }

        // aLong is the tick index from interval, starting at 0, so the log's count is one less
        // than the number of runs.
        DisposableObserver observer = new DisposableObserver<Long>() {

            @Override
            public void onNext(Long aLong) {
                CtkLog.info("调度器开始执行第"+aLong+"次。" +
                                "当前执行的线程名是："+
                                Thread.currentThread().getName());
                for (SchedulerListener listener: listeners) {
                    listener.onSchedulerNext();
                }
            }

            @Override
            public void onError(Throwable e) {
                CtkLog.error("调度器发生异常：\n" + e);
            }

            @Override
            public void onComplete() {
                CtkLog.info("调度器结束");
            }

            @Override
            public void onStart() {
                super.onStart();
                CtkLog.info("调度器开始启动。当前启动的线程名是：" + Thread.currentThread().getName());
            }

        };

        // The same interval in seconds is used for both the first delay and the period. For
        // example, 30 gives ticks at 30 s, 60 s, 90 s and so on, delivered off the calling thread.
        Observable.interval(
                ActivityMonitor.getInstance().getInterval(),
                ActivityMonitor.getInstance().getInterval(),
                TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
        // Keeping the observer here lets stop cancel the timer. clear() leaves the container
        // usable, so a later start can add a new observer.
        disposables.add(observer);

        // Set only after subscribing, so a start that returned early leaves running false.
        running = true;
        CtkLog.info("调度器启动成功");

    }

    public synchronized void stop() {
        CtkLog.info("调度器关闭");
        // stop does not check running, so listeners get onSchedulerStopped even when no timer was
        // active.
        running = false;
        disposables.clear();
        for (SchedulerListener listener: listeners) {
            listener.onSchedulerStopped();
        }
    }

    @Override
    public void onBackgroundStatusChanged(boolean isOnBackground) {
        if (isOnBackground) {
            stop();
        } else {
            // Coming to the foreground starts only if canStart also finds the network available.
            start();
        }
    }

    @Override
    public void onNetworkStatusChanged(boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            start();
        } else {
            // Losing the network stops the timer. A later network or foreground callback restarts
            // it through start.
            stop();
        }
    }

    public interface SchedulerListener {
        @WorkerThread
        void onSchedulerNext();
        void onSchedulerStopped();
    }

}
