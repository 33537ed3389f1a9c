/*
 * Sends SDK reporting events to the Adjust attribution library as one IReportInstance platform.
 * init must be called before any report method, with an Activity and the Adjust sections of the
 * SDK config. It starts Adjust, forwards session resume and pause through activity lifecycle
 * callbacks and subscribes to push token events. Each report method then calls checkConfig, reads
 * an on/off flag from reportConfig.eventStatus and looks up an event token by key in
 * reportConfig.eventToken. trackEvent, trackPartnerEvent or trackCallbackEvent then send the event
 * and skip empty tokens. Methods with empty bodies send nothing to this platform.
 */
package com.ixriza.sdk.report.adjust;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.PushProvider;
import com.ixriza.sdk.core.util.Reflection;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;
import com.ixriza.sdk.user.facebook.PushTokenEvent;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdjustReportInstance implements IReportInstance {

    /**
     * Volatile, so the double-checked locking in getInstance sees a fully built object.
     */
    public static volatile AdjustReportInstance instance;

    /**
     * Both fields are set by init and read by the report calls; until init runs they are null and
     * checkConfig throws.
     */
    public SDKConfig.AdjustReportConfig reportConfig;
    public SDKConfig.AdjustConfig adjustConfig;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both passed the first check from creating two instances.
     */
    public static AdjustReportInstance getInstance() {
        if (instance == null) {
            synchronized (AdjustReportInstance.class) {
                if (instance == null) {
                    instance = new AdjustReportInstance();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, SDKConfig.AdjustReportConfig reportConfig,
                     SDKConfig.AdjustConfig adjustConfig) {
        this.reportConfig = reportConfig;
        this.adjustConfig = adjustConfig;

        // The attribution manager is prepared before the attribution listener below can call
        // setAttribution.
        AdjustAttributionManager.getInstance().init();

        AdjustOaid.readOaid(activity);

        String environment;
        // Only the RELEASE HTTP environment reports to Adjust production; every other environment
        // goes to the sandbox.
        if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.RELEASE) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        } else {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        // The IMEI plugin is reached by reflection, so a build without that class only logs the
        // exception and init carries on.
        if (adjustConfig.enableImei) {
            try {
                Reflection.invokeStaticMethod("com.adjust.sdk.imei.AdjustImei", "readImei", null);
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
        AdjustConfig config = new AdjustConfig(IxriZaCore.getApplicationContext(),
                                               adjustConfig.appToken,
                                               environment);
        config.setLogLevel(LogLevel.VERBOSE);
        // Returning true lets Adjust open the deferred deep link it receives.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                return true;
            }
        });
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                // Attributions without an adid are not stored, so the manager keeps the last one
                // that carried an id.
                if (!TextUtils.isEmpty(adjustAttribution.adid)) {
                    AdjustAttributionManager.getInstance().setAttribution(adjustAttribution);
                }
            }
        });

        Adjust.onCreate(config);

        // From here on, resume and pause of each activity are forwarded to Adjust, which uses them
        // for session tracking.
        IxriZaCore.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        try {
            // Adds a UI-less fragment tagged adjust to the launching activity. A failing
            // transaction, such as a commit after state was saved, is logged and init carries on.
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction()
                    .add(new AdjustFragment(), "adjust")
                    .commit();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        // The guard avoids the EventBus error for registering the same subscriber twice when init
        // runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only String values in the bundle become partner parameters, and other types are skipped.
     * Errors from Adjust are logged, not thrown.
     */
    public final void trackPartnerEvent(String eventToken, Bundle bundle) {
        if (StringUtil.isEmpty(eventToken)) {
            return;
        }
        AdjustEvent event;
        event = new AdjustEvent(eventToken);

        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    event.addPartnerParameter(key, (String) value);
                }
            }
        }
        try {
            Adjust.trackEvent(event);
        } catch (Throwable e) {
            IxriZaLogger.logError("common", e);
        }
    }

    /**
     * Hooks with empty bodies like this one send nothing to Adjust.
     */
    @Override
    public void reportSdkReport(Map<String, Object> eventInfo) {

    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.ADJUST;
    }

    @Override
    public void reportSdkReport(String name, String type) {

    }

    @Override
    public void reportChannel(Map<String, Object> map) {

    }

    @Override
    public void reportEvent(String eventName, Map<String, String> eventInfo) {

    }

    @Override
    public void reportError(String errorCode, String errorMsg) {

    }

    @Override
    public void reportClientEvent(String eventType, Map<String, Object> eventInfo) {

    }

    @Override
    public void getAdvertisingStrategy(Map<String, Object> eventInfo, OnAdvertisingStrategyListener onAdvertisingStrategyListener) {

    }

    @Override
    public void fetchAdStrategy(Map eventInfo, OnAdvertisingStrategyListener onAdvertisingStrategyListener) {
        // Uses the interface's default implementation unchanged.
        IReportInstance.super.fetchAdStrategy(eventInfo, onAdvertisingStrategyListener);
    }

    /**
     * Runs on the main thread. The token is read from PushProvider rather than from the event, and
     * an empty token is not sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushTokenEvent event) {
        String token = PushProvider.getPushToken();
        if (!TextUtils.isEmpty(token)) {
            Adjust.setPushToken(token, IxriZaCore.getApplicationContext());
        }
    }

    @Override
    public void reportStartup() {

    }

    @Override
    public void reportActivate() {

    }

    @Override
    public void reportLogin() {

    }

    /**
     * 上报注册
     */
    @Override
    public void reportRegister() {
        // Throws IllegalArgumentException at once if init has not supplied a usable config; the
        // other report methods follow the same check, flag and token pattern.
        checkConfig();
        if (!reportConfig.eventStatus.Register) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Register"));
    }

    /**
     * 上报留存
     *
     * @param retentionType 留存类型 2，3，7等
     */
    @Override
    public void reportRetentions(int retentionType) {
        checkConfig();
        // Only days 2, 3 and 7 have events. For example, retentionType 3 sends the Day3Active
        // token if that flag is on, while 5 sends nothing.
        switch (retentionType) {
            case 2:
                if (reportConfig.eventStatus.Day2Active) {
                    trackEvent(reportConfig.eventToken.get("Day2Active"));
                }
                break;
            case 3:
                if (reportConfig.eventStatus.Day3Active) {
                    trackEvent(reportConfig.eventToken.get("Day3Active"));
                }
                break;
            case 7:
                if (reportConfig.eventStatus.Day7Active) {
                    trackEvent(reportConfig.eventToken.get("Day7Active"));
                }
                break;
        }
    }

    /**
     * 上报角色性别首次上线
     *
     * @param gender 1：男 2：女
     */
    @Override
    public void reportRoleGender(int gender) {
        checkConfig();
        // Genders other than 1 and 2 send nothing.
        if (gender == 1) {
            if (reportConfig.eventStatus.MaleFirstOnline) {
                trackEvent(reportConfig.eventToken.get("MaleFirstOnline"));
            }

        } else if (gender == 2) {
            if (reportConfig.eventStatus.FemaleFirstOnline) {
                trackEvent(reportConfig.eventToken.get("FemaleFirstOnline"));
            }
        }
    }

    /**
     * 上报角色性别留存率
     *
     * @param gender
     *         角色性别
     * @param retention
     *         留存
     */
    @Override
    public void reportRoleGenderRetention(int gender, int retention) {
        checkConfig();
        // The helper picks the event name from gender, retention and the flags; a name without a
        // token in the map sends nothing.
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(gender, retention,
                                                                            reportConfig.eventStatus);
        String eventToken = reportConfig.eventToken.get(eventName);
        if (!TextUtils.isEmpty(eventToken)) {
            trackEvent(eventToken);
        }
    }

    /**
     * 上报付费
     *
     * @param price
     *         金额 美元
     */
    @Override
    public void reportPay(String price) {
        // Treats the price as US dollars, with no extra parameters.
        reportPurchase(price, "USD", null);
    }

    /**
     * 上报内购
     *
     * @param price
     *         金额
     * @param currency
     *         货币简称
     * @param paramMap
     *         map
     */
    @Override
    public void reportPurchase(String price, String currency, Map<String, Object> paramMap) {
        checkConfig();
        if (!reportConfig.eventStatus.Pay) {
            return;
        }
        String eventToken = reportConfig.eventToken.get("Pay");
        if (StringUtil.isEmpty(eventToken)) {
            return;
        }

        // A null or non-numeric price is caught and reported as revenue 0. For example, "4.99"
        // gives 4.99, while "abc" gives 0.
        double priceD = 0;
        try {
            priceD = Double.valueOf(price);
        } catch (Exception ignored) {
        }
        AdjustEvent event;
        event = new AdjustEvent(eventToken);
        // An empty or null currency defaults to USD.
        event.setRevenue(priceD, TextUtils.isEmpty(currency) ? "USD" : currency);
        if (paramMap != null && paramMap.size() > 0) {
            // Values under productid and pricelevel are cast to String, so callers must pass them
            // as strings; empty ones are left out.
            String productID = (String) paramMap.get("productid");
            String priceLevel = (String) paramMap.get("pricelevel");
            if (!TextUtils.isEmpty(productID)) {
                event.addPartnerParameter("productid", productID);
            }
            if (!TextUtils.isEmpty(priceLevel)) {
                event.addPartnerParameter("pricelevel", priceLevel);
            }
        }
        Adjust.trackEvent(event);
    }

    /**
     * 上报获得礼包
     */
    @Override
    public void reportGetGift() {
        checkConfig();
        if (!reportConfig.eventStatus.GetGift) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("GetGift"));
    }

    /**
     * 上报等级
     *
     * @param levelName
     *         等级名
     */
    @Override
    public void reportLevelUp(String levelName) {
        checkConfig();
        // Comes after checkConfig, so a missing config still throws for an empty level name. The
        // check also keeps null out of the string switch below.
        if (TextUtils.isEmpty(levelName)) {
            return;
        }
        if (!reportConfig.eventStatus.LevelUp) {
            return;
        }
        // The generic LevelUp event goes out for every level, and the switch adds a second,
        // milestone event. For example, "10" sends LevelUp and LevelUp10, while "4" leaves the
        // token null, so only LevelUp is sent.
        trackEvent(reportConfig.eventToken.get("LevelUp"));
        String levelUpToken = null;
        switch (levelName) {
            case "3":
                levelUpToken = reportConfig.eventToken.get("LevelUp3");
                break;
            case "5":
                levelUpToken = reportConfig.eventToken.get("LevelUp5");
                break;
            case "6":
                levelUpToken = reportConfig.eventToken.get("LevelUp6");
                break;
            case "10":
                levelUpToken = reportConfig.eventToken.get("LevelUp10");
                break;
            case "11":
                levelUpToken = reportConfig.eventToken.get("LevelUp11");
                break;
            case "13":
                levelUpToken = reportConfig.eventToken.get("LevelUp13");
                break;
            case "15":
                levelUpToken = reportConfig.eventToken.get("LevelUp15");
                break;
            case "16":
                levelUpToken = reportConfig.eventToken.get("LevelUp16");
                break;
            case "19":
                levelUpToken = reportConfig.eventToken.get("LevelUp19");
                break;
            case "20":
                levelUpToken = reportConfig.eventToken.get("LevelUp20");
                break;
            case "25":
                levelUpToken = reportConfig.eventToken.get("LevelUp25");
                break;
            case "30":
                levelUpToken = reportConfig.eventToken.get("LevelUp30");
                break;
            case "35":
                levelUpToken = reportConfig.eventToken.get("LevelUp35");
                break;
            case "40":
                levelUpToken = reportConfig.eventToken.get("LevelUp40");
                break;
            case "45":
                levelUpToken = reportConfig.eventToken.get("LevelUp45");
                break;
            case "50":
                levelUpToken = reportConfig.eventToken.get("LevelUp50");
                break;
            case "55":
                levelUpToken = reportConfig.eventToken.get("LevelUp55");
                break;
        }
        trackEvent(levelUpToken);
    }

    /**
     * 因用户加入某组织而上报，比如公会
     */
    @Override
    public void reportJoinGroup() {
        checkConfig();
        if (!reportConfig.eventStatus.JoinGroup) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("JoinGroup"));
    }

    /**
     * 新手引导结束
     */
    @Override
    public void reportFinishGuide() {
        checkConfig();
        if (!reportConfig.eventStatus.FinishGuide) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("FinishGuide"));
    }

    @Override
    public void reportAddToCart() {

    }

    @Override
    public void reportShare() {
        checkConfig();
        if (!reportConfig.eventStatus.Share) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Share"));
    }

    @Override
    public void reportStartCheckOut() {
        checkConfig();
        if (!reportConfig.eventStatus.StartCheckOut) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("StartCheckOut"));
    }

    @Override
    public void reportAlliance() {
        checkConfig();
        if (!reportConfig.eventStatus.Alliance) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Alliance"));
    }

    @Override
    public void reportConsumerGold() {
        checkConfig();
        if (!reportConfig.eventStatus.ConsumerGold) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("ConsumerGold"));
    }

    @Override
    public void reportCancelPay() {
        checkConfig();
        if (!reportConfig.eventStatus.CancelPay) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("CancelPay"));
    }

    @Override
    public void reportEnterGiftBagStore() {
        checkConfig();
        if (!reportConfig.eventStatus.EnterGiftBagStore) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("EnterGiftBagStore"));
    }

    @Override
    public void reportEnterGameStore() {
        // Same as the map version with no parameters, so the event carries no partner parameters.
        reportEnterGameStore(null);
    }

    @Override
    public void reportEnterGameStore(Map<String, Object> params) {
        checkConfig();
        if (!reportConfig.eventStatus.EnterGameStore) {
            return;
        }
        Bundle bundle = null;
        // Only content, contentid, contenttype and currency are copied, each only when non-empty;
        // the casts require them to be Strings.
        if (params != null && params.size() > 0) {
            bundle = new Bundle();
            String content = (String) params.get("content");
            String contentId = (String) params.get("contentid");
            String contentType = (String) params.get("contenttype");
            String currency = (String) params.get("currency");
            if (!TextUtils.isEmpty(content)) {
                bundle.putString("content", content);
            }
            if (!TextUtils.isEmpty(contentId)) {
                bundle.putString("contentid", contentId);
            }
            if (!TextUtils.isEmpty(contentType)) {
                bundle.putString("contenttype", contentType);
            }
            if (!TextUtils.isEmpty(currency)) {
                bundle.putString("currency", currency);
            }
        }
        // Goes through trackPartnerEvent, so the copied values become partner parameters.
        trackPartnerEvent(reportConfig.eventToken.get("EnterGameStore"), bundle);
    }

    @Override
    public void reportPvp() {
        checkConfig();
        if (!reportConfig.eventStatus.Pvp) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Pvp"));
    }

    @Override
    public void reportOnline() {
        checkConfig();
        if (!reportConfig.eventStatus.Online) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Online"));
    }

    @Override
    public void reportCustomEvent(String eventName, Bundle bundle) {
        // No on/off flag is checked here. The event name is used directly as a token key, and an
        // unknown name yields null, which trackCallbackEvent ignores.
        checkConfig();
        trackCallbackEvent(reportConfig.eventToken.get(eventName), bundle);
    }

    /**
     * Sends an event with no parameters. An empty or null token does nothing, and a Throwable from
     * Adjust is logged instead of reaching the caller.
     */
    public final void trackEvent(String eventToken) {
        if (StringUtil.isEmpty(eventToken)) {
            return;
        }
        AdjustEvent event;
        event = new AdjustEvent(eventToken);
        try {
            Adjust.trackEvent(event);
        } catch (Throwable e) {
            IxriZaLogger.logError("common", e);
        }
    }

    /**
     * Like trackPartnerEvent, except that String bundle values become callback parameters instead
     * of partner parameters.
     */
    public final void trackCallbackEvent(String eventToken, Bundle bundle) {
        if (StringUtil.isEmpty(eventToken)) {
            return;
        }
        AdjustEvent event;
        event = new AdjustEvent(eventToken);
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    event.addCallbackParameter(key, (String) value);
                }
            }
        }
        try {
            Adjust.trackEvent(event);
        } catch (Throwable e) {
            IxriZaLogger.logError("common", e);
        }
    }

    /**
     * Precondition for every report method that reads reportConfig: init must have set a config
     * with both eventStatus and eventToken.
     */
    public final void checkConfig() {
        if (reportConfig == null || reportConfig.eventStatus == null
            || reportConfig.eventToken == null) {
            throw new IllegalArgumentException(
                    "请检查onemt-sdk-config.json配置文件的report.adjust内容是否正确！");
        }
    }

    /**
     * Forwards activity resume and pause to Adjust for session tracking. The private constructor
     * leaves the enclosing class as the only place that creates it.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private AdjustLifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
