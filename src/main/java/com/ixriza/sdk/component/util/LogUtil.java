/*
 * Sends each message at or above the set level to logcat and, once a file is set, appends a
 * timestamped line to that file. Every level method funnels into log(), which filters by level and
 * then calls writeToFile(), which opens the writer lazily. The file, the writer and the upload
 * list are static state guarded by the class lock. Lines logged before init reach only logcat.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's log: to logcat at or above the set level (android.util.Log priorities), and, once
 * init has run, also appended to a log file in the app's files directory, which is kept for log
 * uploads. close() closes the file; the next line logged opens it again.
 */
public class LogUtil {

    private static final String TAG = "IxriZaSDK";
    private static final String LOG_FILE = "ixriza_sdk.log";

    /**
     * Defaults to VERBOSE, the lowest priority, so nothing is filtered until setLogLevel raises
     * it; for example a level of Log.WARN drops the v, d and i calls.
     */
    private static int logLevel = Log.VERBOSE;
    private static File logFile;
    private static Writer writer;
    /**
     * Holds no duplicates, compared with File.equals, and callers only ever get a copy of it, so
     * they can't change it.
     */
    private static final List<File> uploadLogFiles = new ArrayList<>();

    public static synchronized void init(Context context) {
        logFile = new File(context.getFilesDir(), LOG_FILE);
        addUploadLogFiles(logFile);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /** Adds a file to the ones sent when the logs are uploaded. */
    public static synchronized void addUploadLogFiles(File file) {
        if (file != null && !uploadLogFiles.contains(file)) {
            uploadLogFiles.add(file);
        }
    }

    public static synchronized List<File> getUploadLogFiles() {
        return new ArrayList<>(uploadLogFiles);
    }

    public static synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static void v(String msg) {
        log(Log.VERBOSE, TAG, msg);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, TAG, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, TAG, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        // Priorities compare as numbers, from VERBOSE 2 up to ERROR 6, so any message not below
        // the level is kept.
        if (priority < logLevel) {
            return;
        }
        String text = msg == null ? "null" : msg;
        // A null message prints as the text "null", and a null tag falls back to the SDK's own
        // tag.
        Log.println(priority, tag == null ? TAG : tag, text);
        writeToFile(priority, tag, text);
    }

    private static synchronized void writeToFile(int priority, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        try {
            // Opened in append mode, so lines from earlier runs stay in the file; after close()
            // the next line opens it again.
            if (writer == null) {
                writer = new FileWriter(logFile, true);
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The level letter comes from the priority's offset from VERBOSE, clamped to 0..4:
            // WARN (5) gives 5-2=3, which is 'W'; ASSERT (7) gives 5, which is clamped to 4, 'E'.
            writer.write(time + " " + "VDIWE".charAt(Math.max(0, Math.min(4, priority - Log.VERBOSE))) + "/" + tag + ": " + msg + "\n");
            // Flushed on every line so the file holds each line even if the process dies before
            // close().
            writer.flush();
        } catch (IOException e) {
            // A failure is only reported to logcat, and the next line tries again.
            Log.w(TAG, "log file: " + e.getMessage());
        }
    }
}
