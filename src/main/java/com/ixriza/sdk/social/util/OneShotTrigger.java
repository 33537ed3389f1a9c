/*
 * Emits the single value 1, subscribed on the io scheduler and observed on the main thread, giving
 * callers a one-time main-thread callback after a thread hop.
 */
package com.ixriza.sdk.social.util;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;

public class OneShotTrigger {
    public static Observable<Integer> createTrigger() {
        return Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
