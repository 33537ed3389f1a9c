/*
 * Singleton facade for the reporting SDK: it stores app, user and device identifiers that other
 * code reads through getters, and forwards each report, event and ad-strategy call to the
 * CtkCoreManager singleton. initCTK must come first, since it stores the Application used by the
 * lifecycle callbacks and game-version persistence, and it starts the reporting subsystems only
 * when appId and appKey are non-empty. Counting started activities detects foreground and
 * background transitions, which notify background listeners and attach or detach the network
 * listener. reportLogin and reportOnline copy identifiers from their maps into fields before
 * forwarding.
 */
package com.ixriza.ctk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.ixriza.ctk.core.CtkCoreManager;
import com.ixriza.ctk.core.SchedulerManager;
import com.ixriza.ctk.listener.AdvertisingStrategyListener;
import com.ixriza.ctk.model.AdvertisingStrategyModel;
import com.ixriza.ctk.network.NetworkStatusChangedListener;
import com.ixriza.ctk.network.NetworkType;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.report.ctk.ActivityMonitor;
import com.ixriza.sdk.report.ctk.AppInfoProvider;
import com.ixriza.sdk.report.ctk.CtkLog;
import com.ixriza.sdk.report.ctk.CtkReporter;
import com.ixriza.sdk.report.ctk.ErrorReporter;
import com.ixriza.sdk.report.ctk.ForegroundTracker;
import com.ixriza.sdk.report.ctk.ReportInitializer;
import com.ixriza.sdk.report.ctk.SessionTracker;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ctk core实现类
 */
public class CTKLibrary {

  /**
   * Null until initCTK; getGameVersion and setGameVersion dereference it inside a catch-all, so
   * before init they silently keep the in-memory value.
   */
  public Application application;

  public String appId;
  public String appKey;
  public String channel;

  public String userId;

  /**
   * Static, so setChinaVersion on any instance changes the value seen by every instance.
   */
  public static boolean chinaVersion;


  /**
   * Number of activities started and not yet stopped; only the 0 to 1 and 1 to 0 transitions
   * change onBackground.
   */
  public int activityCount = 0;

  public String packageName;

  public String sdkVersion;

  /**
   * Starts true so the app counts as in the background until the first activity start.
   */
  public boolean onBackground = true;

  public static String apiHostname;

  public static String getApiHostname() {
    return apiHostname;
  }

  public static void setApiHostname(String apiHostname) {
    CTKLibrary.apiHostname = apiHostname;
  }

  public Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
      new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
          // Opening activity B from A usually starts B before A stops, so the count goes 1, 2, 1
          // and no transition fires; only a start taking the count from 0 to 1 marks the
          // foreground.
          activityCount++;
          if (activityCount == 1) {
            CtkLog.log("从后台切换到前台");
            onBackground = false;
            try {
              // A failed register is only printed, and the network listener is still added below.
              ForegroundTracker.register(application);
            } catch (Exception e) {
              e.printStackTrace();
            }
            ForegroundTracker.addListener(networkStatusChangedListener);

            // onBackground is updated first, so each background listener receives false here.
            for (OnAppBackgroundStatusListener listener : backgroundStatusListeners) {
              listener.onBackgroundStatusChanged(onBackground);
            }

          }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
          activityCount--;
          // Clamps at zero: if the callbacks were registered after an activity had started, its
          // stop would take the count to -1 and the next start would reach only 0, missing the
          // foreground transition.
          if (activityCount < 0) {
            activityCount = 0;
          }

          if (activityCount == 0) {
            CtkLog.log("从前台切换到后台");
            onBackground = true;

            try {
              ForegroundTracker.unregister(application);
            } catch (Exception e) {
              CtkLog.log(Log.getStackTraceString(e));
            }

            // Detached on every switch to the background, so the network listener is attached only
            // while the app is in the foreground.
            ForegroundTracker.removeListener(networkStatusChangedListener);

            for (OnAppBackgroundStatusListener listener : backgroundStatusListeners) {
              listener.onBackgroundStatusChanged(onBackground);
            }

          }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
      };

  /**
   * The register methods skip listeners already present by equals, so one unregister call removes
   * a listener however often it was registered.
   */
  public ArrayList<OnAppBackgroundStatusListener> backgroundStatusListeners =
      new ArrayList<>();
  public ArrayList<OnAppNetworkStatusListener> networkStatusListeners = new ArrayList<>();
  /**
   * Relays connectivity to network listeners as true on connect and false on disconnect; the
   * lifecycle callbacks above add and remove it.
   */
  public NetworkStatusChangedListener networkStatusChangedListener =
      new NetworkStatusChangedListener() {
        @Override
        public void onNetworkConnected(NetworkType type) {
          CtkLog.log("网络连接可访问");
          for (OnAppNetworkStatusListener listener : networkStatusListeners) {
            listener.onNetworkStatusChanged(true);
          }
        }

        @Override
        public void onNetworkDisconnected() {
          CtkLog.log("网络连接断开");
          for (OnAppNetworkStatusListener listener : networkStatusListeners) {
            listener.onNetworkStatusChanged(false);
          }

        }
      };

  /**
   * Created lazily over the private "ctk_config" preferences by whichever of getGameVersion or
   * setGameVersion runs first.
   */
  public SharedPreferences sharedPrefs;

  public String ltid;
  public String kingdomId;
  public String allianceId;

  public String appVersion;

  public String gameVersion;

  public String gameLang;
  public String deviceLang;
  public String glVendor;
  public String glRender;
  public String glVersion;

  public String imeiData = "";
  /**
   * ConcurrentHashMap rejects null keys and values, which is why addLogReportFixedParam drops
   * them.
   */
  public ConcurrentHashMap<String, Object> logReportFixedParams =
      new ConcurrentHashMap<>(16);

  public boolean debug = false;

  /**
   * The holder class is initialised on first use, so INSTANCE is created lazily and exactly once
   * under the JVM's class initialisation rules.
   */
  public static CTKLibrary getInstance() {
    return InstanceHolder.get();
  }

  public static class InstanceHolder {

    public static final CTKLibrary INSTANCE = new CTKLibrary();

    public static CTKLibrary get() {
      return INSTANCE;
    }
  }

  public void addLogReportFixedParam(String key, Object value) {
    // The field is public and can be set to null, so the map is recreated with the same initial
    // capacity before use.
    if (logReportFixedParams == null) {
      logReportFixedParams = new ConcurrentHashMap(16);
    }

    // A null key or value is ignored rather than passed to put, which would throw
    // NullPointerException; an existing key is overwritten.
    if (key != null && value != null) {
      logReportFixedParams.put(key, value);
    }

  }

  public void fetchAdStrategy(Map<String, Object> params, AdvertisingStrategyListener listener) {
    if (params == null) {
      if (listener != null) {
        listener.advertisingStrategy(AdvertisingStrategyModel.ERROR);
      }

    } else {
      // The caller's map is modified, and these four entries are added even when the required keys
      // below are missing; existing ltid, uid, serverid or platform values are overwritten.
      params.put("ltid", this.getLtid());
      params.put("uid", this.getUserId());
      params.put("serverid", this.getKingdomId());
      params.put("platform", "android");
      CtkCoreManager manager;
      // A map with only plan gets ERROR, while one with both keys is sent on with the added ltid,
      // uid from userId, serverid from kingdomId and platform android.
      if (params.containsKey("match_item") && params.containsKey("plan")) {
        manager = CtkCoreManager.getInstance();
        manager.fetchAdStrategy(params, listener);
      } else if (listener != null) {
        listener.advertisingStrategy(AdvertisingStrategyModel.ERROR);
      }

    }
  }

  public void getAdvertisingStrategy(AdvertisingStrategyListener listener) {
    this.getAdvertisingStrategy(null, listener);
  }

  public void getAdvertisingStrategy(Map<String, Object> params, AdvertisingStrategyListener listener) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.getAdvertisingStrategy(params, listener);
  }

  public String getAllianceId() {
    return this.allianceId;
  }

  public String getAppId() {
    return this.appId;
  }

  public String getAppKey() {
    return this.appKey;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public Application getApplication() {
    return application;
  }

  public String getChannel() {
    return this.channel;
  }

  public String getDeviceLang() {
    return this.deviceLang;
  }

  public String getGameLang() {
    return this.gameLang;
  }

  public String getGameVersion() {
    // An empty field triggers a read of the stored value, defaulting to an empty string, so while
    // nothing is stored each call reads preferences again; any exception, such as a null
    // application before initCTK, leaves the field as it was.
    if (TextUtils.isEmpty(this.gameVersion)) {
      try {
        if (this.sharedPrefs == null) {
          this.sharedPrefs = this.application.getSharedPreferences("ctk_config", Context.MODE_PRIVATE);
        }

        this.gameVersion = this.sharedPrefs.getString("gameVersion", "");
      } catch (Throwable ignored) {
        ;
      }
    }

    return this.gameVersion;
  }

  public String getGlRender() {
    return this.glRender;
  }

  public String getGlVendor() {
    return this.glVendor;
  }

  public String getGlVersion() {
    return this.glVersion;
  }

  public String getImeiData() {
    return this.imeiData;
  }

  public String getKingdomId() {
    return this.kingdomId;
  }

  public ConcurrentHashMap<String, Object> getLogReportFixedParams() {
    return this.logReportFixedParams;
  }

  public String getLtid() {
    return this.ltid;
  }

  public String getPackageName() {
    return this.packageName;
  }

  public String getSdkVersion() {
    return sdkVersion;
  }

  public String getUserId() {
    return this.userId;
  }

  public void initCTK(Application application, @NonNull String appId, @NonNull String appKey,
      @Nullable String channel) {
    this.application = application;
    // Callbacks are registered before the id check, so activity counting runs even when validation
    // fails; appId and appKey are stored either way.
    this.application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    this.appId = appId;
    this.appKey = appKey;
    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
      // A null channel is stored as an empty string; the subsystems below are started in this
      // order only after validation passes.
      this.channel = channel == null ? "" : channel;
      this.packageName = AppInfoProvider.getPackageName(application);
      ReportInitializer.init(application);
      SessionTracker.getInstance().init(application);
      CtkReporter.getInstance().start();
      ActivityMonitor.getInstance().init(application);
      SchedulerManager.getInstance().init(application);
      CtkCoreManager.getInstance().init(application);
    } else {
      ErrorReporter.report("initCtkError", new Exception("AppId or AppKey is empty"));
    }
  }

  public boolean isChinaVersion() {
    return chinaVersion;
  }

  public boolean isDebug() {
    return debug;
  }

  public boolean isOnBackground() {
    return this.onBackground;
  }

  public void logError(Map<String, Object> params) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.logError(params);
  }

  public void logEvent(String eventName, Map<String, Object> params) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.logEvent(eventName, params);
  }

  public void registerAppBackgroundStatusListener(OnAppBackgroundStatusListener listener) {
    if (!this.backgroundStatusListeners.contains(listener)) {
      this.backgroundStatusListeners.add(listener);
    }

  }

  public void registerAppNetworkStatusListener(OnAppNetworkStatusListener listener) {
    if (!this.networkStatusListeners.contains(listener)) {
      this.networkStatusListeners.add(listener);
    }

  }

  public void reportActivate(Map<String, Object> params) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.reportActivate(params);
  }

  public void reportChannel(Map<String, Object> params) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.reportChannel(params);
  }

  public void reportClient(String type, Map<String, Object> params) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.reportClient(type, params);
  }

  public void reportGuide(Map<String, Object> params) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.reportGuide(params);
  }

  public void reportLaunch(Map<String, Object> params) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.reportLaunch(params);
  }

  public void reportLogin(Map<String, Object> params) {
    if (params != null) {
      try {
        // The cast throws for a non-String value and the catch keeps the old ltid; a map without
        // userid yields null, which clears ltid because there is no containsKey check here, unlike
        // reportOnline.
        String userIdValue = (String)params.get("userid");
        getInstance().setLtid(userIdValue);
      } catch (Throwable ignored) {
        ;
      }
    }

    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.reportLogin(params);
  }

  public void reportOnline(Map<String, Object> params) {
    try {
      if (params != null) {
        String value;
        // Only keys present update fields: userid sets ltid, gameuserid sets userId and serverid
        // sets kingdomId; a present key with a null value clears the field.
        if (params.containsKey("userid")) {
          value = (String)params.get("userid");
          getInstance().setLtid(value);
        }

        if (params.containsKey("gameuserid")) {
          value = (String)params.get("gameuserid");
          getInstance().setUserId(value);
        }

        if (params.containsKey("serverid")) {
          value = (String)params.get("serverid");
          getInstance().setKingdomId(value);
        }
      }

      // Reads the "gameVersion" key of the "ctk_config" preferences that setGameVersion writes.
      if (this.application != null && TextUtils.isEmpty(this.gameVersion)) {
        SharedPrefUtil prefUtil = new SharedPrefUtil(this.application.getApplicationContext(), "ctk_config");
        String storedVersion = prefUtil.getString("gameVersion");
        // Only a non-empty stored value is copied into the field.
        if (!TextUtils.isEmpty(storedVersion) && !storedVersion.equals(this.gameVersion)) {
          this.gameVersion = storedVersion;
        }
      }
    } catch (Throwable ignored) {
      ;
    }

    // Reached even when an update above threw: a non-String userid skips the gameuserid and
    // serverid updates, yet the report is still forwarded with the same map.
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.reportOnline(params);
  }

  public void reportSdkReport(Map<String, Object> params) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.reportSdkReport(params);
  }

  public void reportStartup(Map<String, Object> params) {
    CtkCoreManager manager = CtkCoreManager.getInstance();
    manager.reportStartup(params);
  }

  public void setAllianceId(String allianceId) {
    this.allianceId = allianceId;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setBetaEnvironment() {
    CTKEnvironment.setBetaEnvironment();
  }

  public void setChinaVersion(boolean chinaVersion) {
    CTKLibrary.chinaVersion = chinaVersion;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public void setDebugEnvironment() {
    CTKEnvironment.setDebugEnvironment();
  }

  public void setDeviceLang(String deviceLang) {
    this.deviceLang = deviceLang;
  }

  public void setGameLang(String gameLang) {
    this.gameLang = gameLang;
  }

  public void setGameVersion(String gameVersion) {
    // Null or empty input is ignored, so the version cannot be cleared here; the field is set
    // before persisting, so a failed write, such as before initCTK, still keeps the in-memory
    // value.
    if (!TextUtils.isEmpty(gameVersion)) {
      this.gameVersion = gameVersion;

      try {
        if (this.sharedPrefs == null) {
          this.sharedPrefs = this.application.getSharedPreferences("ctk_config", Context.MODE_PRIVATE);
        }

        // commit writes synchronously on the calling thread; getGameVersion and reportOnline read
        // this key back when the field is empty.
        this.sharedPrefs.edit().putString("gameVersion", gameVersion).commit();
      } catch (Throwable ignored) {
        ;
      }
    }

  }

  public void setGlRender(String glRender) {
    this.glRender = glRender;
  }

  public void setGlVendor(String glVendor) {
    this.glVendor = glVendor;
  }

  public void setGlVersion(String glVersion) {
    this.glVersion = glVersion;
  }

  public void setImeiData(String imeiData) {
    this.imeiData = imeiData;
  }

  public void setKingdomId(String kingdomId) {
    this.kingdomId = kingdomId;
  }

  public void setLtid(String ltid) {
    long threadId = Thread.currentThread().getId();
    this.ltid = ltid;
  }

  public void setReleaseEnvironment() {
    CTKEnvironment.setReleaseEnvironment();
  }

  public void setSdkVersion(String sdkVersion) {
    this.sdkVersion = sdkVersion;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void unregisterAppBackgroundStatusListener(OnAppBackgroundStatusListener listener) {
    this.backgroundStatusListeners.remove(listener);
  }

  public void unregisterAppNetworkStatusListener(OnAppNetworkStatusListener listener) {
    this.networkStatusListeners.remove(listener);
  }

  public boolean isGooglePlayAvailable(Context context) {
    boolean available = false;

    try {
      // 0 is ConnectionResult.SUCCESS; any other status code counts as unavailable.
      if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0) {
        available = true;
        CtkLog.log("Google服务可用");
      } else {
        CtkLog.log("Google服务不可用");
      }
    } catch (Throwable e) {
      CtkLog.log("Google服务不可用：" + e);
    }

    return available;
  }

  /**
   * Called on each foreground or background transition with the new onBackground value.
   */
  public interface OnAppBackgroundStatusListener {

    void onBackgroundStatusChanged(boolean isBackground);
  }

  /**
   * Called with true on network connect and false on disconnect.
   */
  public interface OnAppNetworkStatusListener {

    void onNetworkStatusChanged(boolean isConnected);
  }

}
