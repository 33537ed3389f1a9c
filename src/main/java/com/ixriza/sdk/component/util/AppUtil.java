/*
 * Static Android helpers for the app-wide context, activity tracking, package details, settings
 * and browser intents, the soft keyboard, the clipboard and locale changes. init stores the
 * application context. When given an Application, it also registers lifecycle callbacks that track
 * the top activity weakly, setting it on resume and clearing it on stop. Separately, activityList
 * holds strong references that are added and removed only by explicit calls, and
 * closeAllActivities finishes whatever it holds.
 */
package com.ixriza.sdk.component.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtil {

    /**
     * Application context, so a passed activity is not kept alive; null until init.
     */
    private static Context sContext;
    private static WeakReference<Activity> runningActivity;
    /**
     * Strong references: an added activity stays referenced until removeActivity is called for it.
     */
    private static List<Activity> activityList = new ArrayList<>(10);

    public static void addActivity(Activity activity){
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity){
        activityList.remove(activity);
    }

    /**
     * Finishes each listed activity without removing it from the list. A failure on one is logged
     * and the loop moves on.
     */
    public static void closeAllActivities(){
        if(activityList!=null && !activityList.isEmpty()){
            for (Activity activity : activityList) {
                try {
                    activity.finish();

                } catch (Throwable e) {
                    LogUtil.e(Log.getStackTraceString(e));
                }
            }
        }
    }

    public static void closeInputMethod(View target){
        InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method reports itself active, using the view's window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(target.getApplicationWindowToken(),0);
        }
    }

    public static void copiedToClipBoard(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is "1", and the content is stored as plain text.
        cm.setPrimaryClip(ClipData.newPlainText("1", content));
        cm.getPrimaryClip();
    }

    /**
     * Runs inline when already on the main thread; otherwise runOnUiThread queues it.
     */
    public static void executeOnMainThread(Activity activity, Runnable runnable){
        if(AppUtil.isMainThread()){
            runnable.run();
        }else{
            activity.runOnUiThread(runnable);
        }
    }

    public static void exit(){
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Prefers the external cache dir and falls back to the internal one. Returns an empty string
     * for a null context or when both are null.
     */
    public static String getAppCacheDir(Context context){
        if(context==null){
            return "";
        }
        String SDCardRoot = "";
        File file = context.getExternalCacheDir();
        if(file==null){
            file = context.getCacheDir();
        }
        if(file!=null){
            SDCardRoot = file.getAbsolutePath();
        }
        return SDCardRoot;
    }

    /**
     * Returns 0 when the lookup fails or the app declares no icon.
     */
    public static int getAppIcon(Context context){
        int icon = 0;
        try {
            PackageManager pm = context.getPackageManager();
            icon = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return icon;
    }

    /**
     * Returns an empty string on any failure or a null label.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            CharSequence charSequence = packageManager.getApplicationLabel(applicationInfo);
            return (charSequence != null) ? charSequence.toString() : "";
        } catch (Exception ignore) {}
        return "";
    }

    /**
     * Targets this app's details screen. If no activity resolves it, the general
     * manage-applications screen is used instead. Returns null for a null context.
     */
    private static Intent getAppSettingIntent(Context context) {
        if (context == null) return null;
        Intent result = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + context.getPackageName()));
        if (result.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY) == null) {
            result = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        }
        return result;
    }

    /**
     * Empty only when the lookup throws; versionName itself can be null.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return appVersion;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static String getPackageName(Context context){
        return context.getPackageName();
    }

    /**
     * Null before any resume, after a matching stop, or once the activity has been collected.
     */
    public static Activity getTopActivity(){
        return runningActivity == null ? null : runningActivity.get();
    }

    /**
     * Any exception from startActivity, such as no app handling the link, reaches the caller.
     */
    public static void goToGooglePlayByLink(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Callbacks are registered only for an Application; any other context just has its application
     * context stored. Each call registers another listener.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        if(context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    runningActivity =  new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                // The previous activity stops after the next one resumes, so the class check keeps
                // a stop of A from clearing B that covered it. Instances of the same class still
                // match. For example, a new Detail over an old Detail is cleared when the old one
                // stops.
                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    if (runningActivity != null) {
                        if (runningActivity.get() != null) {
                            if (runningActivity.get().getClass() == activity.getClass()) {
                                runningActivity = null;
                            }
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper() && Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * False for a null name or when the lookup throws, as it does for a package that is not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        if (packagename == null) return false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename,0);
        } catch (Exception ignore) {
        }

        return packageInfo != null;
    }

    public static void openAppSetting(Context context){
        // Failures, including having no activity to start, are logged instead of thrown.
        try {
            Intent intent = getAppSettingIntent(context);
            if(intent!=null){
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * The result returns to the activity's onActivityResult under requestCode.
     */
    public static void openAppSettingForResult(Activity activity,int requestCode){
        try {
            Intent intent = getAppSettingIntent(activity);
            if(intent!=null){
                activity.startActivityForResult(intent,requestCode);
            }
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    public static void openInputMethod(View target){
        InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(target,0);
    }

    /**
     * Opens the URL in a Custom Tab. Does nothing for a null activity or an empty URL, and logs
     * launch failures.
     */
    public static void openLinkInBrowser(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Changes the locale only in the Resources of the given context, updating its configuration in
     * place together with the current display metrics.
     */
    public static void updateLanguage(Context context, @NonNull Locale locale) {
        if (context != null && locale != null) {
            Resources res = context.getResources();
            Configuration configuration = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            configuration.locale = locale;
            res.updateConfiguration(configuration, dm);
        }
    }
}
