/*
 * Boots the SDK when the app process starts: onCreate sets up logging and the user agent, then
 * installOneMTSDK wires the core, config, HTTP stack, crash handling, thread monitoring, analytics
 * and the consent manager. isMainProcess writes the current process name into the shared static
 * processName, which installOneMTSDK then uses as the WebView data directory suffix, so that call
 * must come before the field is read. Secondary processes stop after the WebView step and leave
 * the rest to the main process. configureAppEnvironment picks the HTTP environment from a stored
 * preference or from the package name. The directory overrides substitute internal storage when
 * external storage is unavailable.
 */
package com.ixriza.sdk.entry;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.threadmonitor.ThreadMonitorCallback;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.UserAgentUtil;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.http.SdkPacketInterceptor;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.entry.util.CrashHandler;
import com.ixriza.sdk.user.facebook.SdkBootstrap;
import com.ixriza.sdk.user.facebook.ThreadMonitorInstaller;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IxriZaApplication extends MultiDexApplication {
    /**
     * Read by configureAppEnvironment from the preferences file named by PREFS_NAME_FORMAT; any
     * non-empty value other than the two it checks means RELEASE.
     */
    public static final String ENV_PREF_KEY = "com.ixriza.sdk.env";

    /**
     * Formatted with the package name, so com.example.game reads from
     * com.example.game.v2.playerprefs.
     */
    public static final String PREFS_NAME_FORMAT = "%s.v2.playerprefs";

    /**
     * Stays empty until isMainProcess finds the current pid, and keeps its previous value when no
     * matching entry is found.
     */
    public static String processName = "";

    public static void configureAppEnvironment(Context context) {
        String pkgName = context.getPackageName();

        SharedPreferences globalPreferences
                = context.getSharedPreferences(String.format(PREFS_NAME_FORMAT, pkgName), Context.MODE_PRIVATE);
        String gamePrefEnv = globalPreferences.getString(ENV_PREF_KEY, "");
        // With no stored value the package name decides: com.game.test contains "test" and gets
        // BETA, and any other name gets RELEASE.
        if (TextUtils.isEmpty(gamePrefEnv)) {
            if (pkgName.contains("test")) {
                IxriZaCore.setAppEnvironment(OneMTSDKHttpEnvironment.BETA);
            } else {
                IxriZaCore.setAppEnvironment(OneMTSDKHttpEnvironment.RELEASE);
            }
            return;
        }

        // TextUtils.equals is case-sensitive, so a stored "Debug" or "BETA" falls through to
        // RELEASE.
        if (TextUtils.equals(gamePrefEnv, "debug")) {
            IxriZaCore.setAppEnvironment(OneMTSDKHttpEnvironment.DEBUG);
        } else if (TextUtils.equals(gamePrefEnv, "beta")) {
            IxriZaCore.setAppEnvironment(OneMTSDKHttpEnvironment.BETA);
        } else {
            IxriZaCore.setAppEnvironment(OneMTSDKHttpEnvironment.RELEASE);
        }
    }

    public static void installMultiDex(Application application) {
        MultiDex.install(application);
    }

    public static void installOneMTSDK(Application application) {
        //初始化OneMTCore
        IxriZaCore.setApplication(application);
        AppUtil.init(application);
        SDKConfig sdkConfig = SDKConfigManager.init(application);
        // The token is set only when both the config and its appInfo section load; the later steps
        // still run without it.
        if (sdkConfig != null && sdkConfig.appInfo != null) {
            IxriZaCore.setGameAppToken(sdkConfig.appInfo.appId, sdkConfig.appInfo.appKey);
        }
        //多进程判断
        if (!isMainProcess(application)) {
            //非主进程的WebView使用以进程名区分的数据目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android requires each secondary process to set its own suffix before any WebView
                // is created there; processName was filled in by the isMainProcess call just
                // above.
                WebView.setDataDirectorySuffix(processName);
            }
            // Secondary processes skip everything below, including HTTP, crash handler and consent
            // manager setup.
            return;
        }
        String gameManufacturer = Build.MANUFACTURER;
        // Normalized to empty so that toLowerCase below is never called on null.
        if (TextUtils.isEmpty(gameManufacturer)) {
            gameManufacturer = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && gameManufacturer.toLowerCase().contains("samsung")) {
            //三星设备的主进程同样设置WebView数据目录后缀
            WebView.setDataDirectorySuffix(processName);
        }
        String pkgName = application.getPackageName();
        // Suffix matching differs from the contains("test") check in configureAppEnvironment:
        // com.x.tester gets BETA there but no test settings here.
        if (pkgName.endsWith(".test") || pkgName.endsWith(".beta")) {
            SdkBootstrap.applyTestSettings();
            SdkBootstrap.applyTestOverrides();
        }
        IxriZaCore.setSdkVersion(BuildConfig.VERSION_NAME);
        IxriZaCore.setSdkPublishDate(BuildConfig.BUILD_TIME);
        //配置AppEnvironment
        configureAppEnvironment(application);
        SdkBootstrap.init(application);
        IxriZaHttp.init(application);
        // Interceptors are added in the order URL, packet, then network analysis.
        IxriZaHttp.getInstance().config()
                .addInterceptor(new SdkUrlInterceptor())
                .addInterceptor(new SdkPacketInterceptor())
                .addInterceptor(new NetworkAnalysisInterceptor());
        CrashHandler.init(application);
        IxriZaImageLoader.getInstance(application);

        // Both callback paths report under the "common" tag; limit events send their map with a
        // null throwable.
        ThreadMonitorInstaller.install(new ThreadMonitorCallback() {
            @Override
            public void onError(Throwable throwable) {
                IxriZaLogger.logError("common", throwable);
            }

            @Override
            public void onLimitTriggered(Map<String, String> map) {
                IxriZaLogger.logError("common", null, map);
            }
        });
        LogUtil.setLogLevel(3);
        Locale locale = LanguageUtil.getDeviceLocale(application);
        IxriZaCore.setSystemLocale(locale);
        if (sdkConfig != null) {
            try {
                // Reads both sdkConfig.umeng and sdkConfig.appInfo, so a null section throws here
                // and is handled below rather than stopping startup.
                UMConfigure.init(application, sdkConfig.umeng.appkey, sdkConfig.appInfo.channel, 1, "");
            } catch (Throwable t) {
                // The runtime raises NoClassDefFoundError when the UMConfigure classes cannot be
                // loaded; that case is ignored silently, and any other failure is logged.
                if (!(t instanceof NoClassDefFoundError)) {
                    IxriZaLogger.logError("common", t);
                }
            }
        }
        //初始化cmp
        com.ixriza.sdk.entry.IxriZaCmp.initConsentManager(application);
    }

    /**
     * Finds the entry whose pid matches this process in getRunningAppProcesses and compares its
     * name with the package name. A null ActivityManager or any exception counts as the main
     * process, so full setup still runs.
     */
    public static boolean isMainProcess(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return true;
            }
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : apps) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
            return context.getPackageName().equals(processName);
        } catch (Exception ex) {
            return true;
        }
    }

    @Override
    public File getExternalCacheDir() {
        // Fall back to the internal cache directory when the external one is null
        if (super.getExternalCacheDir() == null) {
            return super.getCacheDir();
        }

        return super.getExternalCacheDir();
    }

    @Override
    public File getExternalFilesDir(@Nullable String type) {
        // Fall back to the internal files directory when the external one is null
        if (super.getExternalFilesDir(type) == null) {
            // The fallback ignores type, so every type maps to the same internal files root.
            return super.getFilesDir();
        }

        return super.getExternalFilesDir(type);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process of the app; installOneMTSDK then uses isMainProcess to decide how
        // much to set up.
        LogUtil.init(this);
        LogUtil.d("内存:onCreate");
        UserAgentUtil.init(this);
        installOneMTSDK(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.d("内存:onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only logs the level; nothing is released here.
        LogUtil.d("内存:onTrimMemory(" + level + ")");
    }

}
