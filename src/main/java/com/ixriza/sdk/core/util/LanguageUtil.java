/*
 * Reads the locale of the given context's configuration and forwards language changes to AppUtil.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.ixriza.sdk.component.util.AppUtil;

import java.util.Locale;

public class LanguageUtil {

    /** The device's own locale, read before the SDK changes the app's resources. */
    public static Locale getDeviceLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From API 24 a configuration holds a locale list whose first entry is the primary one;
        // older versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    public static void updateLanguage(Context context, Locale locale) {
        AppUtil.updateLanguage(context, locale);
    }
}
