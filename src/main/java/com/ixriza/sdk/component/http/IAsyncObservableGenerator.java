package com.ixriza.sdk.component.http;

import io.reactivex.Observable;

/** Makes a request's Observable when the request runs, off the main thread. */
public interface IAsyncObservableGenerator<T> {

    Observable<T> generateObservable();
}
