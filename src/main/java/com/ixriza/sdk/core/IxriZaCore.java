/*
 * Holds the SDK's process-wide state in static fields with paired setters and getters: the
 * application, a weak reference to the game's activity, the app id and key, the HTTP environment,
 * the versions, channel and language, and the current player. The setters for the application and
 * the environment also update the public mirror fields. setGameLanguage pushes the locale into the
 * resources of both the application and the activity. isBasicallyInitialized reports ready only
 * after setApplication, setupActivity and setGameAppToken have all run with real values.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.util.LanguageUtil;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The SDK's process state: the game's application and activity, the app token, environment,
 * versions, language, channel, locale and the current player.
 */
public class IxriZaCore {

    /** Kept in step with setApplication, for Kotlin callers that read it as a property. */
    public static Context applicationContext;
    /** Kept in step with setAppEnvironment. */
    public static boolean isHttpEnvironmentReleaseMode = true;

    private static Application application;
    /**
     * Weak so that a destroyed activity can still be collected; once it is, reads give null.
     */
    private static WeakReference<Activity> gameActivity = new WeakReference<>(null);
    private static String gameAppId;
    private static String gameAppKey;
    private static OneMTSDKHttpEnvironment httpEnvironment = OneMTSDKHttpEnvironment.RELEASE;
    private static String sdkVersion;
    private static String sdkPublishDate;
    /**
     * Captured when the class loads; getGameLanguage falls back to it until a game language is
     * set.
     */
    private static Locale systemLocale = Locale.getDefault();
    private static Locale gameLanguage;
    private static String gameChannel;
    private static String gameVersion;
    private static boolean chinaVersion;
    private static boolean gameReviewing;
    private static String gamePlayerId;
    private static String gamePlayerName;
    private static String gameServerId;
    private static String gamePlayerVipLevel;
    private static String gamePlayerExtension;

    public static void setApplication(Application app) {
        application = app;
        // Kept in step here so that readers of the public field and of getApplicationContext see
        // the same context; a null application clears both.
        applicationContext = app == null ? null : app.getApplicationContext();
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** Called when the SDK is initialised from the game's activity. */
    public static void setupActivity(Activity activity) {
        gameActivity = new WeakReference<>(activity);
    }

    public static Activity getGameActivity() {
        return gameActivity.get();
    }

    /** True once the core module has been initialised with the game's activity. */
    public static boolean isBasicallyInitialized() {
        // Requires all three: the application, a game activity that is still alive and a non-empty
        // app id.
        return application != null && gameActivity.get() != null && !TextUtils.isEmpty(gameAppId);
    }

    public static void setGameAppToken(String appId, String appKey) {
        gameAppId = appId;
        gameAppKey = appKey;
    }

    public static String getGameAppId() {
        return gameAppId;
    }

    public static String getGameAppKey() {
        return gameAppKey;
    }

    public static String getGameAppKeyBase64() {
        if (gameAppKey == null) {
            return null;
        }
        // NO_WRAP keeps the result on one line with no trailing newline; for example the key "ab"
        // gives "YWI=".
        return Base64.encodeToString(gameAppKey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static void setAppEnvironment(OneMTSDKHttpEnvironment environment) {
        httpEnvironment = environment;
        // Only RELEASE sets the mirror flag to true; every other environment sets it to false.
        isHttpEnvironmentReleaseMode = environment == OneMTSDKHttpEnvironment.RELEASE;
    }

    public static OneMTSDKHttpEnvironment getHttpEnvironment() {
        return httpEnvironment;
    }

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void setSdkPublishDate(String date) {
        sdkPublishDate = date;
    }

    public static String getSdkPublishDate() {
        return sdkPublishDate;
    }

    public static void setSystemLocale(Locale locale) {
        systemLocale = locale;
    }

    public static Locale getSystemLocale() {
        return systemLocale;
    }

    /**
     * The game language starts from the config's appInfo.language, else the device's locale.
     */
    public static void initGameLanguage(Application app) {
        SDKConfig config = SDKConfigManager.getSDKConfig();
        // A missing config or appInfo is treated like an empty language.
        String language = config == null || config.appInfo == null ? null : config.appInfo.language;
        // A tag such as "ar" becomes the Arabic locale; an empty or missing tag uses the device's
        // locale instead.
        setGameLanguage(TextUtils.isEmpty(language) ? LanguageUtil.getDeviceLocale(app)
                : Locale.forLanguageTag(language));
    }

    /** Sets the game language and applies it to the application's and activity's resources. */
    public static void setGameLanguage(Locale locale) {
        if (locale == null) {
            // A null locale changes nothing, so the previous game language stays.
            return;
        }
        gameLanguage = locale;
        LanguageUtil.updateLanguage(application, locale);
        // The activity reference may already be cleared; the application's resources are updated
        // first either way.
        LanguageUtil.updateLanguage(gameActivity.get(), locale);
    }

    public static Locale getGameLanguage() {
        // Falls back to the system locale, so this is null only if that locale was set to null.
        return gameLanguage != null ? gameLanguage : systemLocale;
    }

    public static String getGameLanguageStr() {
        Locale locale = getGameLanguage();
        // Returns only the language part of the locale, for example "pt" for pt-BR.
        return locale == null ? null : locale.getLanguage();
    }

    public static boolean isRTL() {
        // True for right-to-left languages such as Arabic ("ar").
        return TextUtils.getLayoutDirectionFromLocale(getGameLanguage()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void setGameChannel(String channel) {
        gameChannel = channel;
    }

    public static String getGameChannel() {
        return gameChannel;
    }

    /** The host app's version name. */
    public static String getAppVersion() {
        // Null until setApplication has run with a non-null application.
        return applicationContext == null ? null : AppUtil.getAppVersion(applicationContext);
    }

    public static void setGameVersion(String version) {
        gameVersion = version;
    }

    public static String getGameVersion() {
        return gameVersion;
    }

    public static void setChinaVersion(boolean isChinaVersion) {
        chinaVersion = isChinaVersion;
    }

    public static boolean getChinaVersion() {
        return chinaVersion;
    }

    public static void setGameReviewing(boolean reviewing) {
        gameReviewing = reviewing;
    }

    public static boolean isGameReviewing() {
        return gameReviewing;
    }

    /** The player the game reported online; null values clear a field. */
    public static void setGamePlayer(String playerId, String playerName, String serverId, String vipLevel, String extension) {
        gamePlayerId = playerId;
        gamePlayerName = playerName;
        gameServerId = serverId;
        gamePlayerVipLevel = vipLevel;
        gamePlayerExtension = extension;
    }

    public static String getGamePlayerId() {
        return gamePlayerId;
    }

    public static String getGamePlayerName() {
        return gamePlayerName;
    }

    public static String getGameServerId() {
        return gameServerId;
    }

    public static String getGamePlayerVipLevel() {
        return gamePlayerVipLevel;
    }

    public static String getGamePlayerExtension() {
        return gamePlayerExtension;
    }

    /** True when no process of this app is in the foreground. */
    public static boolean isAppRunningOnBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills in the info for the calling process only.
        ActivityManager.getMyMemoryState(info);
        // Any importance other than foreground counts as background, including a process that is
        // merely visible.
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** Closes the SDK screen on top of the game's activity before another SDK screen opens. */
    public static void release() {
        Activity top = AppUtil.getTopActivity();
        // Finishes at most the single top activity and never the game's own activity; with no top
        // activity nothing happens.
        if (top != null && top != gameActivity.get()) {
            top.finish();
        }
    }
}
