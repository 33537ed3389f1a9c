package com.ixriza.sdk.user.facebook;

import com.ixriza.sdk.component.util.LogUtil;

/** The preload engine's debug log. */
public class PreloadLogger {

    public static void log(String tag, String message) {
        LogUtil.d("preload|" + tag + ": " + message);
    }
}
