/*
 * Formats SDK events as text entries and passes them to LogUtil: info entries go through
 * LogUtil.i, and error and fatal entries through LogUtil.e. Every public method goes through
 * line(), which builds the entry. The shorter overloads pass null for the tags or values they
 * lack. The fatal overloads add their message or filter after the built text.
 */
package com.ixriza.sdk.component.logger;

import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.Map;

/**
 * The SDK's event log. Each entry goes to LogUtil (logcat and the SDK's log file, which is what
 * a log upload sends) as one line: level, module, event, tags, values and stack trace.
 */
public class IxriZaLogger {

    public static void logInfo(String module, String event, Map<String, ?> tags) {
        logInfo(module, event, tags, null);
    }

    public static void logInfo(String module, String event, Map<String, ?> tags, Map<String, ?> values) {
        LogUtil.i(line("INFO", module, event, null, tags, values));
    }

    public static void logError(String module, Throwable throwable) {
        logError(module, throwable, null);
    }

    public static void logError(String module, Throwable throwable, Map<String, ?> tags) {
        LogUtil.e(line("ERROR", module, null, throwable, tags, null));
    }

    public static void logFatal(String module, Throwable throwable, Map<String, ?> tags, String event, String message) {
        LogUtil.e(line("FATAL", module, event, throwable, tags, null) + " msg=" + message);
    }

    public static void logFatal(String module, Throwable throwable, Map<String, ?> tags, Map<String, ?> values, String event, String filter) {
        LogUtil.e(line("FATAL", module, event, throwable, tags, values) + " filter=" + filter);
    }

    /**
     * Null event, tags, values and throwable are left out rather than printed as "null"; the
     * module is always written. For example, ("INFO", "pay", "start", null, {id=1}, null) gives
     * "INFO [pay] start tags={id=1}".
     */
    private static String line(String level, String module, String event, Throwable throwable, Map<String, ?> tags, Map<String, ?> values) {
        StringBuilder builder = new StringBuilder(level).append(" [").append(module).append(']');
        if (event != null) {
            builder.append(' ').append(event);
        }
        if (tags != null) {
            // The maps are printed with their own toString, so the order of the keys is whatever
            // the map's iteration order is.
            builder.append(" tags=").append(tags);
        }
        if (values != null) {
            builder.append(" values=").append(values);
        }
        if (throwable != null) {
            // The stack trace starts on a new line, so an entry with a throwable spans several
            // lines.
            builder.append('\n').append(Log.getStackTraceString(throwable));
        }
        return builder.toString();
    }
}
