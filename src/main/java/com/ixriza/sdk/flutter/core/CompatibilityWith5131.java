/*
 * Bridges SDK game-player events, which arrive over the default EventBus, to one stored Kotlin
 * callback, and offers a one-time wait for the SDK's inner initialization. The callback sits in a
 * static field, so the latest subscribe or setCallback call replaces it for every user of the
 * singleton INSTANCE. subscribe must run before events are posted, because the bus registration
 * happens there.
 */
package com.ixriza.sdk.flutter.core;

import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.entry.callback.SdkInitCallback;
import com.ixriza.sdk.user.facebook.GamePlayerEvent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CompatibilityWith5131 {

    public static final CompatibilityWith5131 INSTANCE = new CompatibilityWith5131();

    /**
     * Static, so every caller shares it; while it is null, incoming events are dropped.
     */
    private static Function1<? super GamePlayerEvent, Unit> callback;

    private CompatibilityWith5131() {

    }

    public final Function1<GamePlayerEvent, Unit> getCallback() {
        return (Function1<GamePlayerEvent, Unit>) callback;
    }

    public final void setCallback(Function1<? super GamePlayerEvent, Unit> callback) {
        CompatibilityWith5131.callback = callback;
    }
    public final void subscribe(Function1<? super GamePlayerEvent, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        CompatibilityWith5131.callback = callback;
        // Registers the singleton with the default bus so that its @Subscribe method below starts
        // receiving posted GamePlayerEvent objects.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers these events on the main thread, so the callback may touch UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void updateGamePlayer(GamePlayerEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // The callback is copied into a local so that a setCallback call between the null check
        // and the invoke cannot change the target.
        Function1 callback = CompatibilityWith5131.callback;
        if (callback != null) {
            callback.invoke(event);
        }
    }

    /**
     * Returns true only when registering the init listener did not throw; any Throwable is
     * swallowed and gives false, and in that case the callback never runs.
     */
    public final boolean waitForSdkPrepared(final Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        boolean isPreparedOk = false;
        try {
            OneMTSDK.registerSdkInnerInitCallback(new SdkInitCallback() {
                @Override
                public void onComplete() {
                    // The listener removes itself before invoking the callback, so it serves a
                    // single completion.
                    OneMTSDK.unRegisterSdkInnerInitCallback(this);
                    callback.invoke();
                }
            });
            isPreparedOk = true;
        } catch (Throwable e) {
        }
        return isPreparedOk;
    }
}
