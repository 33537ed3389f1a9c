/*
 * Lazily creates one instance per holder from a creator function, using double-checked locking so
 * that concurrent first calls still run the creator only once.
 */
package com.ixriza.sdk.flutter.core;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

public class SingletonHolder<T, A> {

    private final Function1<A, T> creator;
    /**
     * volatile makes the stored instance visible to threads that read it without taking the lock.
     */
    private volatile T instance;

    public SingletonHolder(Function1<? super A, ? extends T> creator) {
        Intrinsics.checkNotNullParameter(creator, "creator");
        this.creator = (Function1<A, T>)creator;
    }

    /**
     * The argument matters only for the first creation that succeeds; later calls return the
     * stored instance and ignore arg. If the creator returns null, the field stays empty and the
     * next call runs the creator again.
     */
    public final T getInstance(A arg) {
        T instance = this.instance;
        if (instance != null) {
            return instance;
        }
        synchronized(this) {
            instance = this.instance;
            if (instance == null) {
                Function1<A, T> creator = this.creator;
                instance = creator.invoke(arg);
                this.instance = instance;
            }
            return instance;
        }
    }
}
