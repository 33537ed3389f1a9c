/*
 * Static front for an optional consent management module: the class initializer asks
 * ConsentManagerFactory for an implementation and keeps null if that throws. Every method checks
 * for null, so without a module isInEU reports false, showCmpLayer and initConsentManager do
 * nothing, and checkCmpReady calls ready at once. initConsentManager is called during main-process
 * startup in the application class.
 */
package com.ixriza.sdk.entry;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.ixriza.sdk.cmp.base.ConsentManagerFactory;
import com.ixriza.sdk.cmp.base.IConsentManager;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class IxriZaCmp {

    /**
     * cmp弹出位置：自动
     */
    public static final int SOURCE_AUTO = 1;

    /**
     * cmp弹出位置：广告
     */
    public static final int SOURCE_AD = 2;

    /**
     * cmp弹出位置：游戏
     */
    public static final int SOURCE_GAME = 3;
    /**
     * cmp弹出位置：未知
     */

    public static final int SOURCE_UNKNOWN = 0;

    /**
     * Shared by all methods; null means no consent module is available, whatever made the factory
     * fail.
     */
    public static IConsentManager<?> consentManager = null;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        try {
            consentManager = ConsentManagerFactory.getConsentManager();
        } catch (Throwable error) {
            consentManager = null;
        }
    }

    public static IConsentManager getConsentManager() {
        return consentManager;
    }

    public static boolean isInEU() {
        if (consentManager == null) {
            return false;
        }
        return consentManager.isInEU();
    }

    @UiThread
    public static void showCmpLayer(Context context, int layerType, int source) {
        if (consentManager != null) {
            // Posting defers the call to a later main-looper pass even when the caller is already
            // on the main thread; exceptions raised there are logged and never reach the looper.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getConsentManager().showCmpLayer(context, layerType, source);
                    } catch (Exception error) {
                        IxriZaLogger.logError("common", error);
                    }
                }
            });
        }
    }

    public static void initConsentManager(Context context) {
        if (consentManager != null) {
            consentManager.init(context);
        }
    }

    public static void checkCmpReady(@NonNull Context context, @NonNull final Function0<Unit> ready, @NonNull final Function0<Unit> restrict) {
        if (consentManager == null) {
            // Invoked synchronously on the caller's thread when there is no manager, so callers
            // take the ready path without any consent check.
            ready.invoke();
            return;
        }
        consentManager.isReady(context, ready, restrict, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean result) {
                // The boolean from the manager selects which of two event codes is reported, each
                // with an empty parameter map.
                IxriZaReport.reportEvent(result ? "1000102" : "1000103", new HashMap<>(1));
                return null;
            }
        });
    }
}
