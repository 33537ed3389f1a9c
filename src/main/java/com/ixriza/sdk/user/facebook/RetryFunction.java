package com.ixriza.sdk.user.facebook;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * For retryWhen: a failed request is tried again up to {@link #MAX_RETRIES} times, waiting one
 * second more each time; then the error goes on.
 */
public class RetryFunction implements Function<Observable<Throwable>, ObservableSource<?>> {

    public static final int MAX_RETRIES = 3;

    private int retries;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable error) {
                if (++retries > MAX_RETRIES) {
                    return Observable.error(error);
                }
                return Observable.timer(retries, TimeUnit.SECONDS);
            }
        });
    }
}
