/*
 * Offers only static methods, and the private constructor blocks instances. Sizes are computed
 * from system byte counts divided by MB. Some methods return their value directly, while others
 * hand it to a ResultCallback before returning. The screenshot monitor keeps one observer and its
 * context in static fields, and its two synchronized methods guard them: enable replaces any
 * earlier observer, and disable unregisters it.
 */
package com.ixriza.sdk.component.toolkit;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil;
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

import java.util.Locale;

/**
 * Device and app queries for the game: memory and disk in MB, carrier, model, OS version,
 * language, status bar and notch, emulator; the screenshot monitor; Google Play and other apps by
 * intent.
 */
public final class OMTToolKit {

    /**
     * In the shown methods, onResult runs on the calling thread before the method returns, except
     * for the screenshot monitor, which calls it on the main thread.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * A double, so results keep fractions: 3,221,225,472 bytes / 1,048,576 = 3072.0 MB.
     */
    private static final double MB = 1024 * 1024;
    /**
     * Package name of the Google Play Store app.
     */
    private static final String GOOGLE_PLAY = "com.android.vending";

    /**
     * Set and cleared together, and only inside the synchronized enable and disable methods.
     */
    private static ContentObserver screenshotObserver;
    private static Context screenshotContext;

    private OMTToolKit() {
    }

    public static boolean isNotchScreen(Activity activity) {
        // A null notch property counts as no notch.
        InnerNotchProperty notch = InnerNotchScreenUtil.getNotchProperty(activity);
        return notch != null && notch.isNotchScreen();
    }

    public static int getStatusBarHeight(Activity activity) {
        return InnerNotchScreenUtil.getStatusBarHeight(activity);
    }

    /** Opens the store page (the app's own when url is empty) in Google Play, else in any app that takes it. */
    public static void goToGooglePlay(Activity activity, String url) {
        String target = TextUtils.isEmpty(url) ? "market://details?id=" + activity.getPackageName() : url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target)).setPackage(GOOGLE_PLAY);
        // When Google Play can't take the intent, the package is cleared so any app that handles
        // the URI may open it.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        // A failure to start is dropped silently, and nothing is reported to the caller.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Opens the url in the app that handles it; the callback tells whether one did. */
    public static void openExternalApp(Activity activity, String url, ResultCallback<Boolean> callback) {
        // An empty or null url leaves opened false without trying to start anything.
        boolean opened = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                opened = true;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        // Called exactly once, whether or not an app opened.
        callback.onResult(opened);
    }

    /** The app's own memory use (proportional set size) in MB. */
    public static void useMemoryForApp(Activity activity, ResultCallback<Integer> callback) {
        // Asks for this process only, and getTotalPss gives the figure in KB.
        Debug.MemoryInfo[] infos = activityManager(activity).getProcessMemoryInfo(new int[]{Process.myPid()});
        Runtime runtime = Runtime.getRuntime();
        // Without the system's figures: the Java heap in use and the native heap.
        long kb = infos != null && infos.length > 0 && infos[0] != null ? infos[0].getTotalPss()
                : (runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize()) / 1024;
        // Integer division truncates: 150,000 KB gives 146 MB.
        callback.onResult((int) (kb / 1024));
    }

    public static double getTotalMemory(Context context) {
        // totalMem is in bytes, so this gives MB with fractions.
        return memoryInfo(context).totalMem / MB;
    }

    public static double getAvailableMemory(Context context) {
        return memoryInfo(context).availMem / MB;
    }

    public static double getUsedMemory(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        // For example, 4096 MB total and 1536 MB available give 2560.0 MB used.
        return (info.totalMem - info.availMem) / MB;
    }

    public static double getTotalDiskSpace(Context context) {
        // Measures the data partition, and the context is not used.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / MB;
    }

    public static double getAvailableDiskSpace(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / MB;
    }

    /** The SIM's operator code (MCC + MNC), "" without one. */
    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" only when there is no TelephonyManager; otherwise it returns whatever
        // getSimOperator gives.
        return manager == null ? "" : manager.getSimOperator();
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getSimOperatorName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isEmulator(Context context) {
        // The context is not used; the result depends only on IxriZaDaemonUtil with ALL_CHECKS.
        return IxriZaDaemonUtil.isEmulator(IxriZaDaemonUtil.ALL_CHECKS);
    }

    /** Tells the callback the path of each new image whose path names a screenshot, until disabled. */
    public static synchronized void enableScreenshotMonitor(Activity activity, ResultCallback<String> callback) {
        // Unregisters any earlier observer first, so at most one is registered and only the newest
        // callback is told.
        disableScreenshotMonitor();
        screenshotContext = activity.getApplicationContext();
        // A main-looper handler, so onChange and the callback run on the main thread.
        screenshotObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Reads the newest image by date added instead of using the changed URI. The match
                // is case-insensitive, so "Screenshot_1.png" qualifies.
                String path = latestImagePath(screenshotContext);
                if (path != null && path.toLowerCase(Locale.ROOT).contains("screenshot")) {
                    callback.onResult(path);
                }
            }
        };
        // Passing true for descendants makes changes to individual image URIs under the collection
        // trigger onChange too.
        screenshotContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver);
    }

    public static synchronized void disableScreenshotMonitor() {
        if (screenshotObserver != null) {
            // screenshotContext is non-null here because it is always set before the observer.
            screenshotContext.getContentResolver().unregisterContentObserver(screenshotObserver);
            screenshotObserver = null;
        }
    }

    private static String latestImagePath(Context context) {
        // Sorting by DATE_ADDED descending puts the newest image in the first row, and DATA holds
        // its file path.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // Returns null when the query gives no cursor or no rows; try-with-resources closes
            // the cursor and accepts a null one.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static ActivityManager activityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place.
        activityManager(context).getMemoryInfo(info);
        return info;
    }
}
