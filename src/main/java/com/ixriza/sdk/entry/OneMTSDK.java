package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.core.CoreModuleService;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.cmp.ICmpModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.callback.SdkInitCallback;
import com.ixriza.sdk.service.provider.LongLinkProviderService;
import com.ixriza.sdk.user.facebook.GameOfflineEvent;
import com.ixriza.sdk.user.facebook.GamePlayerEvent;
import com.ixriza.sdk.user.facebook.LanguageChangedEvent;
import com.ixriza.sdk.user.facebook.PushTokenEvent;
import com.ixriza.sdk.user.facebook.ServiceLocator;

import com.google.gson.JsonObject;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.api.FileUploadApiService;
import com.ixriza.sdk.core.http.api.FileUploaderCallback;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.GsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The SDK's facade for the game's activity.
 *
 * The game first calls init(activity): the module services (@Route classes implementing
 * IModuleService, found through ServiceLocator) run initModule, CoreModuleService first; after it
 * the SDK is basically initialised, and the long link starts. Then initThirdParty(activity, params, done): once consent is
 * settled (IxriZaCmp.checkCmpReady) the consent-bound modules (ICmpModuleService) get the consent
 * and run initModule; the SDK is then fully initialised, every registered SdkInitCallback runs, and
 * done runs.
 */
public final class OneMTSDK {

    private static final List<SdkInitCallback> initCallbacks = new CopyOnWriteArrayList<>();
    private static volatile boolean fullyInitialized;

    private OneMTSDK() {
    }

    /**
     * Initialises the module services with the game's activity and the SDK config. A config that
     * CoreModuleService refuses (no appInfo, no appId/appKey) throws IllegalArgumentException.
     */
    public static void init(Activity activity) {
        ServiceLocator.init(activity.getApplication());
        SDKConfig config = SDKConfigManager.getSDKConfig();
        for (IModuleService module : modules(false)) {
            module.initModule(activity, config);
        }
        // The long link (LongLinkService, a provider route that ARouter init's with the context)
        LongLinkProviderService longLink = ServiceLocator.getService(LongLinkProviderService.class);
        if (longLink != null) {
            longLink.start();
        }
    }

    /**
     * Initialises the modules that need the user's consent, then completes the SDK's
     * initialisation. params are the game's options for its third-party SDKs; no module in this
     * build reads them. Throws IllegalStateException before init.
     */
    public static void initThirdParty(Activity activity, JSONObject params, Runnable done) {
        if (!isBasicallyInitialized()) {
            throw new IllegalStateException("OneMTSDK.init(activity) must run before initThirdParty");
        }
        IxriZaCmp.checkCmpReady(activity, () -> {
            completeInit(activity, true, done);
            return Unit.INSTANCE;
        }, () -> {
            completeInit(activity, false, done);
            return Unit.INSTANCE;
        });
    }

    private static void completeInit(Activity activity, boolean consent, Runnable done) {
        if (!fullyInitialized) {
            SDKConfig config = SDKConfigManager.getSDKConfig();
            for (IModuleService module : modules(true)) {
                ((ICmpModuleService) module).applyConsent(consent);
                module.initModule(activity, config);
            }
            List<SdkInitCallback> callbacks;
            synchronized (initCallbacks) {
                fullyInitialized = true;
                callbacks = new ArrayList<>(initCallbacks);
            }
            for (SdkInitCallback callback : callbacks) {
                // a callback may have unregistered another one meanwhile
                if (initCallbacks.contains(callback)) {
                    callback.onComplete();
                }
            }
        }
        if (done != null) {
            done.run();
        }
    }

    /** The module services, consent-bound or not; CoreModuleService comes first. */
    private static List<IModuleService> modules(boolean consentBound) {
        List<IModuleService> modules = new ArrayList<>();
        for (IModuleService module : ServiceLocator.getServices(IModuleService.class)) {
            if ((module instanceof ICmpModuleService) == consentBound) {
                modules.add(module instanceof CoreModuleService ? 0 : modules.size(), module);
            }
        }
        return modules;
    }

    public static boolean isBasicallyInitialized() {
        return IxriZaCore.isBasicallyInitialized();
    }

    public static boolean isFullyInitialized() {
        return fullyInitialized;
    }

    /**
     * Registers a callback for the end of the SDK's initialisation; once it has ended, the callback
     * runs at once, on the calling thread.
     */
    public static void registerSdkInnerInitCallback(SdkInitCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (initCallbacks) {
            if (!fullyInitialized) {
                if (!initCallbacks.contains(callback)) {
                    initCallbacks.add(callback);
                }
                return;
            }
        }
        callback.onComplete();
    }

    public static void unRegisterSdkInnerInitCallback(SdkInitCallback callback) {
        initCallbacks.remove(callback);
    }

    /** The game's player came online: the SDK keeps the player and posts PushTokenEvent. */
    public static void gameOnline(String playerName, String playerId, String serverId, String vipLevel,
                                  String gameVersion, String zoneId, String extension) {
        IxriZaCore.setGamePlayer(playerId, playerName, serverId, vipLevel, extension);
        IxriZaCore.setGameVersion(gameVersion);
        postOnline();
    }

    /** The game reconnected: PushTokenEvent is posted again for the current player. */
    public static void gameReline() {
        postOnline();
    }

    public static void gameOffline() {
        EventBus.getDefault().post(new GameOfflineEvent());
    }

    private static void postOnline() {
        PushTokenEvent event = new PushTokenEvent();
        event.guid = IxriZaCore.getGamePlayerId();
        event.name = IxriZaCore.getGamePlayerName();
        event.serverId = IxriZaCore.getGameServerId();
        event.vipLevel = IxriZaCore.getGamePlayerVipLevel();
        EventBus.getDefault().post(event);
    }

    /** The game changed its player: the SDK keeps the player and posts GamePlayerEvent. */
    public static void updateGamePlayer(String playerName, String playerId, String serverId, String sysPhoto,
                                        String extension) {
        IxriZaCore.setGamePlayer(playerId, playerName, serverId, IxriZaCore.getGamePlayerVipLevel(), extension);
        GamePlayerEvent event = new GamePlayerEvent();
        event.guid = playerId;
        event.name = playerName;
        event.serverId = serverId;
        event.extension = extension;
        EventBus.getDefault().post(event);
    }

    /** The game set its language by IxriZaLanguage index: the core takes its code, LanguageChangedEvent is posted. */
    public static void setGameLanguage(int languageIndex) {
        IxriZaCore.setGameLanguage(Locale.forLanguageTag(IxriZaLanguage.getLanguageByIndex(languageIndex).lang));
        EventBus.getDefault().post(new LanguageChangedEvent(languageIndex));
    }

    public static void setGameChannel(String channel) {
        IxriZaCore.setGameChannel(channel);
    }

    public static void setChinaVersion(boolean chinaVersion) {
        IxriZaCore.setChinaVersion(chinaVersion);
    }

    public static void setGameReviewing(boolean gameReviewing) {
        IxriZaCore.setGameReviewing(gameReviewing);
    }

    /** The app as the SDK knows it, as JSON: app id, channel, versions, environment, language. */
    public static String getAppInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("appId", IxriZaCore.getGameAppId());
        info.addProperty("channel", IxriZaCore.getGameChannel());
        info.addProperty("appVersion", IxriZaCore.getAppVersion());
        info.addProperty("gameVersion", IxriZaCore.getGameVersion());
        info.addProperty("sdkVersion", IxriZaCore.getSdkVersion());
        info.addProperty("sdkPublishDate", IxriZaCore.getSdkPublishDate());
        info.addProperty("environment", String.valueOf(IxriZaCore.getHttpEnvironment()));
        info.addProperty("language", IxriZaCore.getGameLanguageStr());
        return info.toString();
    }

    /** The SDK's init state, as JSON. */
    public static String getSdkStatus() {
        JsonObject status = new JsonObject();
        status.addProperty("basicallyInitialized", isBasicallyInitialized());
        status.addProperty("fullyInitialized", isFullyInitialized());
        return status.toString();
    }

    /** Uploads the SDK's log files to the backend's file storage; the callback gets the stored file. */
    public static void uploadLogs(FileUploaderCallback callback) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (File file : LogUtil.getUploadLogFiles()) {
            if (file.isFile()) {
                parts.add(MultipartBody.Part.createFormData("files", file.getName(),
                        RequestBody.create(file, MediaType.parse("text/plain"))));
            }
        }
        if (parts.isEmpty()) {
            callback.onFailure("no log file");
            return;
        }
        IxriZaHttp.execute(IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(FileUploadApiService.URL_HOST_NAME),
                        FileUploadApiService.class).uploadLogs(parts),
                new SdkHttpResultObserver(false) {
                    @Override
                    public void onSuccess(String result) {
                        JsonObject stored = GsonUtil.parseToJsonObject(result);
                        callback.onSuccess(stored.get("fileName").getAsString(), stored.get("fileUrl").getAsString());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        super.onFailed(e);
                        callback.onFailure(String.valueOf(e.getMessage()));
                    }
                });
    }
}
