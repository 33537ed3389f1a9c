package com.ixriza.sdk.component.http;

import android.app.Activity;
import android.app.Application;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

/**
 * The SDK's HTTP client: one OkHttp client and Retrofit set up through config(), and the calls
 * that run requests on the IO scheduler with results on the main thread.
 */
public class IxriZaHttp {

    private static volatile IxriZaHttp instance;

    private final Application application;

    private IxriZaHttp(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        if (instance == null) {
            synchronized (IxriZaHttp.class) {
                if (instance == null) {
                    instance = new IxriZaHttp(application);
                }
            }
        }
    }

    /** The client set up by init; throws before init. */
    public static IxriZaHttp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("IxriZaHttp.init(application) has not been called");
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public GlobalHttpConfig config() {
        return GlobalHttpConfig.getInstance();
    }

    public static <T> T getApiService(Class<T> clazz) {
        return GlobalHttpConfig.getInstance().getApiService(clazz);
    }

    public static <T> T getApiService(String baseUrl, Class<T> clazz) {
        return GlobalHttpConfig.getInstance().getApiService(baseUrl, clazz);
    }

    public static <T> Observable<T> execute(Observable<T> observable) {
        return GlobalHttpConfig.getInstance().execute(observable);
    }

    public static <T> Disposable execute(Observable<T> observable, DisposableObserver observer) {
        return GlobalHttpConfig.getInstance().execute(observable, observer);
    }

    public static <T> void execute(IAsyncObservableGenerator<T> generator, DisposableObserver observer) {
        GlobalHttpConfig.getInstance().execute(generator, observer);
    }

    /** The request is disposed when the activity, if a LifecycleOwner, is destroyed. */
    public static <T> void execute(Activity activity, IAsyncObservableGenerator<T> generator, DisposableObserver observer) {
        GlobalHttpConfig.getInstance().execute(activity, generator, observer);
    }
}
