/*
 * Runs a callback once the IxriZa core SDK is ready, and forwards game-player updates to the
 * Flutter player service. waitForSdkPrepared picks the route. On SDK 5.13.1 and later it first
 * tries CompatibilityWith5131. On older versions, or when that returns false, it invokes the
 * callback at once if the core is basically initialized, or otherwise registers an
 * AdidFinishedListener with ReportManager to invoke it later.
 */
package com.ixriza.sdk.entry;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.flutter.core.CompatibilityWith5131;
import com.ixriza.sdk.flutter.core.OMTSDKCore;
import com.ixriza.sdk.flutter.core.Utils;
import com.ixriza.sdk.flutter.core.services.FLTSDKPlayerService;
import com.ixriza.sdk.report.base.ReportManager;
import kotlin.Unit;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.functions.Function0;

public final class IxrizaSdkProxy {
    /**
     * Event name that AdidFinishedListener.reportEvent compares against to fire its callback.
     */
    public static final String EVENT_ADID_FINISHED = "1000005";

    public static final IxrizaSdkProxy INSTANCE = new IxrizaSdkProxy();

    private IxrizaSdkProxy() {
    }

    public final void waitForSdkPrepared(Function0<Unit> callback) {
        boolean versionBefore5131 = Utils.INSTANCE.sdkVersionBefore("5.13.1");
        // Short-circuit order matters: on an older SDK the compatibility path is never tried, and
        // on a newer one a false return falls back to the older waiting logic.
        if (versionBefore5131 || !CompatibilityWith5131.INSTANCE.waitForSdkPrepared(callback)) {
            waitForSdkPreparedBefore5131(callback);
        }
    }

    private final void waitForSdkPreparedBefore5131(Function0<Unit> callback) {
        if (IxriZaCore.isBasicallyInitialized()) {
            // Runs synchronously on the caller's thread when the core is already initialized.
            callback.invoke();
        } else {
            waitForAdidFinished(callback);
        }
    }

    private final void waitForAdidFinished(Function0<Unit> callback) {
        ReportManager reportManager = ReportManager.getInstance();
        AdidFinishedListener adidFinishedListener = new AdidFinishedListener(callback);
        // From here the callback runs only when a later reportEvent with EVENT_ADID_FINISHED
        // reaches this listener.
        reportManager.registerReportInstance(adidFinishedListener);
    }

    private final boolean sdkVersionBefore(String targetVersion) {
        String sdkVersion = IxriZaCore.getSdkVersion();
        try {
            // Dots are stripped and the digits compared as one integer, e.g. "5.17.0" becomes 5170
            // and "5.13.1" becomes 5131, so 5170 < 5131 gives false.
            int ver = Integer.parseInt(sdkVersion.replace(".", ""));
            int tarVer = Integer.parseInt(targetVersion.replace(".", ""));
            return ver < tarVer;
        } catch (Exception e) {
            // unparsable version: treat as not before
        }
        return false;
    }

    @JvmStatic
    public static final void updateGamePlayer(String userId, String userName, String userLevel, String serverId, String serverName) {
        OMTSDKCore instanceOfSDKCore = (OMTSDKCore) OMTSDKCore.Companion.getInstance(IxriZaCore.getApplication());
        // When the lookup returns null, the update below is skipped without any error.
        FLTSDKPlayerService playerService = (FLTSDKPlayerService) instanceOfSDKCore.getService("PlayerService");

        if (playerService != null) {
            playerService.updateGamePlayer(userName, userId, serverId, IxriZaCore.getGameLanguageStr(), IxriZaCore.getGamePlayerExtension());
        }
    }
}
