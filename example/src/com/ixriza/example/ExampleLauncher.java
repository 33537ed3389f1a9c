package com.ixriza.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.cocos.lib.JsbBridgeWrapper;
import com.ixriza.sdk.MainLooperAwait;
import com.ixriza.sdk.component.networkanalytics.http.NetTraceProto.NetTracePing;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.entry.IxriZaReport;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.service.provider.LongLinkProviderService;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.stub.ConfigBackend;
import com.ixriza.sdk.stub.LongLinkBackend;
import com.ixriza.sdk.stub.ReportBackend;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.facebook.ServiceLocator;
import com.ixriza.survey.IxrizaSurvey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * Starts the example game under Robolectric (GameApplication is the application, see
 * robolectric.properties), opens its activity, which initialises the SDK, and prints what the
 * SDK's start and init set up.
 * Run: mvn -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void start() {
        // Server config: the backend stand-in serves one with the network trace on, pinging this machine.
        ConfigBackend.setServerConfig("{\"netTraceEnable\":true,\"netIpList\":[\"127.0.0.1\"],\"netPingCount\":3}");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println(activity.status.getText());
        System.out.println("environment: " + IxriZaCore.getHttpEnvironment());
        System.out.println("SDK version: " + IxriZaCore.getSdkVersion() + " (" + IxriZaCore.getSdkPublishDate() + ")");
        System.out.println("app id: " + IxriZaCore.getGameAppId());
        SDKConfig config = SDKConfigManager.getSDKConfig();
        System.out.println("channel: " + (IxriZaCore.getGameChannel() != null ? IxriZaCore.getGameChannel()
                : config.appInfo.channel + " (config; the SDK's init sets it)"));
        System.out.println("locale: " + IxriZaCore.getSystemLocale());
        // The Cocos script side asks the SDK for the app's info through the script bridge.
        JsbBridgeWrapper.getInstance().addNativeEventListener("ixriza_cocos_native_callback",
                reply -> System.out.println("Cocos script received: " + reply));
        JsbBridgeWrapper.getInstance().dispatchEventToNative("ixriza_cocos_native_method",
                "{\"method_class\":\"OneMTSDK\",\"method_name\":\"getAppInfo\",\"method_params\":\"{}\",\"session\":1,\"registerType\":0}");
        shadowOf(Looper.getMainLooper()).idle();

        // Long link: started by init; once connected and subscribed, a notice the backend sends on
        // the app's topic reaches the handler registered for its action.
        AtomicReference<String> notice = new AtomicReference<>();
        ServiceLocator.getService(LongLinkProviderService.class).registerActionHandler("example", (topic, data) -> {
            notice.set(topic + " " + data);
            return Unit.INSTANCE;
        });
        for (int i = 0; i < 40 && notice.get() == null; i++) {
            try {
                LongLinkBackend.publish(IxriZaCore.getGameAppId() + "_notification_all", "res://action=example&data={\"hello\":\"world\"}");
            } catch (Exception e) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(500);
        }
        System.out.println("long link: " + (notice.get() != null ? "connected, notice on " + notice.get()
                : "not connected (no MQTT broker on " + LongLinkBackend.brokerHost() + ":" + LongLinkBackend.brokerPort() + "?)"));
        System.out.println("payment init: " + activity.paymentInit);
        // Server config and network trace: the first ping result uploaded to the stand-in.
        try {
            MainLooperAwait.await(() -> !ConfigBackend.reports().isEmpty());
        } catch (AssertionError e) {
            // nothing uploaded in time: printed below
        }
        System.out.println("server config arrived (net trace on): " + ServerConfigManager.getInstance().getServerConfig().isNetTraceEnable());
        if (ConfigBackend.reports().isEmpty()) {
            System.out.println("first ping uploaded: none");
        } else {
            NetTracePing ping = ConfigBackend.reports().get(0).getPings(0);
            System.out.println("first ping uploaded: " + ping.getServerIp() + ", loss " + ping.getLoss() + ", min/avg/max "
                    + ping.getMinDuration() + "/" + ping.getAvgDuration() + "/" + ping.getMaxDuration() + " ms");
        }
        // Reporting: one event through IxriZaReport; the CTK backend stand-in shows what it received.
        IxriZaReport.logEvent("example_event", java.util.Collections.singletonMap("level", "1"));
        try {
            // sent on a background thread
            for (int i = 0; i < 100 && ReportBackend.current().batches().isEmpty(); i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("report backend received: " + ReportBackend.current().batches());

        // Push: the authorisation state, and a local notification added and found again
        System.out.println("push authorisation state (0 not asked, 1 allowed, 2 refused): " + IxriZaPush.pushAuthorizationState());
        Map<String, Object> content = new HashMap<>();
        content.put("title", "Energy full");
        content.put("body", "Your energy is full again");
        IxriZaPush.addLocalPushDelay(1, content, 3600, false, (isSuccess, msg) ->
                System.out.println("local notification 1 in an hour added: " + isSuccess + " " + msg));
        IxriZaPush.findLocalNotification(Collections.singletonList(1), found ->
                System.out.println("local notifications found: " + found));
        // Accounts: a visitor login through IxriZaAccount (backend stand-in), then the account
        com.ixriza.sdk.MainLooperAwait.await(OneMTSDK::isFullyInitialized);
        AtomicReference<String> login = new AtomicReference<>();
        IxriZaAccount.visitorLogin(activity, new OnUserApiCallbackListener() {
            @Override
            public void onSuccess(IxriZaUserInfo userInfo) {
                login.set("visitor login: " + userInfo);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                login.set("visitor login failed: " + errorCode + " " + errorMsg);
            }
        });
        com.ixriza.sdk.MainLooperAwait.await(() -> login.get() != null);
        System.out.println(login.get());
        System.out.println("account: " + IxriZaAccount.getUserInfo() + ", bound: " + IxriZaAccount.isAccountBound());
        // Flutter pages: the engine the activity started, and a question the SDK asks Dart (the example plays Dart)
        FlutterEngine engine = FlutterEngineCache.getInstance().get("default_engine_id");
        System.out.println("flutter engine: " + (engine != null && engine.getDartExecutor().isExecutingDart() ? "running" : "not started")
                + ", fragment shown: " + (activity.getSupportFragmentManager().findFragmentByTag("flutter_fragment") != null));
        if (engine != null) {
            engine.getDartExecutor().setDartMethodCallHandler("com.ixriza.sdk/flutter_core", (call, result) ->
                    result.success("SurveyService.querySurveyStatus".equals(call.method) ? Collections.singletonMap("open", 2) : null));
            IxrizaSurvey.querySurveyStatus(status -> {
                System.out.println("survey status (Dart's answer): " + status);
                return Unit.INSTANCE;
            });
        }
        // Web pages: the FAQ page opens in the SDK's web view, which loads its template
        OneMTFAQ.showFAQ(activity);
        SocialWebViewActivity faq = Robolectric.buildActivity(SocialWebViewActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("FAQ page: " + faq.mUrl);
        System.out.println("FAQ web view loaded: "
                + Shadows.shadowOf((WebView) faq.findViewById(com.ixriza.sdk.social.R.id.web_view)).getLastLoadedUrl());
    }
}
