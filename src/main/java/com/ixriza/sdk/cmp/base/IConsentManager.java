package com.ixriza.sdk.cmp.base;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A consent (CMP) module, found by ConsentManagerFactory. T is the module's consent data type.
 */
public interface IConsentManager<T> {

    void init(Context context);

    boolean isInEU();

    /**
     * Calls ready when consent allows the game to go on, restrict when it doesn't; result gets
     * whether consent was given.
     */
    void isReady(Context context, Function0<Unit> ready, Function0<Unit> restrict, Function1<Boolean, Unit> result);

    void showCmpLayer(Context context, int layerType, int source);
}
