/*
 * Forwards host activity lifecycle events to FlutterActivityProxy, gated by a static switch.
 * initFlutterEngine sets the switch, starts the proxy when it is on and logs the choice; each
 * forwarding method does nothing while the switch is off. Every proxy call sits inside a catch
 * that swallows exceptions, so a failing proxy call never propagates into the host activity.
 */
package com.ixriza.sdk.entry;

import android.content.Intent;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.flutter.core.FlutterActivityProxy;
import kotlin.TuplesKt;

import java.util.LinkedHashMap;

import kotlin.jvm.JvmStatic;

public final class IxriZaFlutter {
    /**
     * The private constructor keeps INSTANCE the only object, though all state and methods are
     * static.
     */
    public static final IxriZaFlutter INSTANCE = new IxriZaFlutter();
    /**
     * Defaults to true, so events are forwarded even if initFlutterEngine is never called.
     */
    private static boolean enabled = true;

    private IxriZaFlutter() {
    }

    @JvmStatic
    public static final void initFlutterEngine(boolean enable) {
        // Stored before onCreate is attempted, so forwarding stays on even when the proxy fails to
        // start.
        enabled = enable;
        if (enable) {
            try {
                FlutterActivityProxy.onCreate();
            } catch (Exception e) {
            }
        }

        // Logs under "common" with the enable flag as the only entry of the first map and an empty
        // second map.
        IxriZaLogger.logInfo("common", "initFlutterEngine", kotlin.collections.MapsKt.mapOf(TuplesKt.to("enable", Boolean.valueOf(enable))), new LinkedHashMap());
    }

    @JvmStatic
    public static final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The flag is read on each call, so a later initFlutterEngine(false) stops forwarding
            // from then on.
            if (enabled) {
                FlutterActivityProxy.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
        }
    }

    @JvmStatic
    public static final void onBackPressed() {
        try {
            if (enabled) {
                FlutterActivityProxy.onBackPressed();
            }
        } catch (Exception e) {
        }
    }

    @JvmStatic
    public static final void onDestroy() {
        try {
            if (enabled) {
                FlutterActivityProxy.onDestroy();
            }
        } catch (Exception e) {
        }
    }

    @JvmStatic
    public static final void onNewIntent(Intent intent) {
        try {
            if (enabled) {
                FlutterActivityProxy.onNewIntent(intent);
            }
        } catch (Exception e) {
        }
    }

    @JvmStatic
    public static final void onPostResume() {
        try {
            if (enabled) {
                FlutterActivityProxy.onPostResume();
            }
        } catch (Exception e) {
        }
    }

    @JvmStatic
    public static final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (enabled) {
                FlutterActivityProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
        }
    }

    @JvmStatic
    public static final void onTrimMemory(int level) {
        try {
            if (enabled) {
                FlutterActivityProxy.onTrimMemory(level);
            }
        } catch (Exception e) {
        }
    }

    @JvmStatic
    public static final void onUserLeaveHint() {
        try {
            if (enabled) {
                FlutterActivityProxy.onUserLeaveHint();
            }
        } catch (Exception e) {
        }
    }
}
