package com.ixriza.sdk.component.daemon;

import android.content.Context;

import com.ixriza.sdk.component.daemon.emulator.EmulatorCheckUtilV2;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's security helper (native in a packaged build; none is packaged here): app key,
 * request signing, and the device check that looks for an emulator.
 */
public class IxriZaDaemonUtil {

    /** The checks the device check runs: qemu kernel, build props, ABI and CPU info. */
    public static final int ALL_CHECKS = 0x000F;

    private static final List<SDKDaemonCallback> callbacks = new CopyOnWriteArrayList<>();

    /** The app key as configured, which keys the AES of encrypted packets. */
    public static String getOriginAppKey() {
        return IxriZaCore.getGameAppKey();
    }

    /**
     * The native signer would put its signature into paramMap. With none packaged paramMap is left
     * as it is, and callers sign with the MD5 of the sorted parameters.
     */
    public static void httpSign(Context context, String sortedParamsJson, boolean isUcRequest, Map<String, Object> paramMap) {
    }

    /** Whether the checks the rule names (a mask of the emulator checks) find an emulator. */
    public static boolean isEmulator(int rule) {
        return EmulatorCheckUtilV2.mayOnEmulator(rule);
    }

    /** The device features the checks read; compressed for sending when isWrite. */
    public static Map<String, Object> getFeatures(boolean isWrite) {
        return EmulatorCheckUtilV2.getFeatures(isWrite);
    }

    public static void registerCallback(SDKDaemonCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** Runs the device check and tells the registered callbacks: danger 1 on an emulator, else 0. */
    public static void execDaemon() {
        int danger = check();
        String data = GsonUtil.toJsonStr(getFeatures(false));
        for (SDKDaemonCallback callback : callbacks) {
            callback.onResult(danger, data);
        }
    }

    /** Runs the device check once and tells only this callback, not the registered ones. */
    public static void execDaemonOneTime(SDKDaemonCallback callback) {
        int danger = check();
        if (callback != null) {
            callback.onResult(danger, GsonUtil.toJsonStr(getFeatures(false)));
        }
    }

    private static int check() {
        try {
            return isEmulator(ALL_CHECKS) ? 1 : 0;
        } catch (Throwable t) {
            LogUtil.e(String.valueOf(t));
            return 0;
        }
    }
}
