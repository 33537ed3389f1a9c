package com.ixriza.sdk.social.util;

import com.ixriza.sdk.user.facebook.BackgroundSchedulers;
import com.ixriza.sdk.user.facebook.MainSchedulers;

import io.reactivex.Observable;

public class OneShotTrigger {
    /**
     * Emits 1 once. It is subscribed on the background scheduler and delivered on the main thread.
     */
    public static Observable<Integer> createTrigger() {
        return Observable.just(1).subscribeOn(BackgroundSchedulers.background()).observeOn(MainSchedulers.mainThread());
    }
}
