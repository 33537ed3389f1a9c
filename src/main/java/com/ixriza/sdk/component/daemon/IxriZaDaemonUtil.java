package com.ixriza.sdk.component.daemon;

import android.content.Context;

import com.ixriza.sdk.core.IxriZaCore;

import java.util.Map;

/**
 * The SDK's security helper (native in a packaged build; none is packaged here).
 */
public class IxriZaDaemonUtil {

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
}
