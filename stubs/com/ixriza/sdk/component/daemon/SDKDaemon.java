package com.ixriza.sdk.component.daemon;

import java.lang.reflect.Method;

/**
 * Stand-in for the SDK's native daemon library, which can't be had here. Of it the code calls
 * getString, which reads a system property; this reads it through android.os.SystemProperties.
 */
public final class SDKDaemon {

    /** The system property's value, or "" when it is unset or can't be read. */
    public static String getString(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
