package com.ixriza.example;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;

import com.ixriza.survey.IxrizaSurvey;

import java.util.Collections;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println(activity.status.getText());
        System.out.println("environment: " + IxriZaCore.getHttpEnvironment());
        System.out.println("SDK version: " + IxriZaCore.getSdkVersion() + " (" + IxriZaCore.getSdkPublishDate() + ")");
        System.out.println("app id: " + IxriZaCore.getGameAppId());
        SDKConfig config = SDKConfigManager.getSDKConfig();
        System.out.println("channel: " + (IxriZaCore.getGameChannel() != null ? IxriZaCore.getGameChannel()
                : config.appInfo.channel + " (config; the SDK's init sets it)"));
        System.out.println("locale: " + IxriZaCore.getSystemLocale());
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
    }
}
