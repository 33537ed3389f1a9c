/*
 * Drives the SDK's Flutter core channel with the test acting as Dart. start builds the game
 * activity and takes the cached engine by its id. It then installs a Dart-side handler that
 * records every native-to-Dart call in toDart and replies from a fixed map, or with
 * notImplemented. callNative sends a Dart-to-native call and waits on the main looper for any of
 * the three result kinds. start and callNative are package-private so other tests in the package
 * can reuse them; start must run before callNative.
 */
package com.ixriza.sdk.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.MainLooperAwait;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.flutter.core.SdkFlutterFragment;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.survey.IxrizaSurvey;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;

/**
 * The SDK's Flutter pages from the example game's start; the test plays the Dart side. The engine
 * is started once a process (FlutterStartTest); later starts find it running.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterPagesTest {

    /**
     * The one channel name used both for calls to Dart and for calls from Dart.
     */
    static final String CORE = "com.ixriza.sdk/flutter_core";

    /** Dart's replies to native calls, and what it was sent. */
    final List<MethodCall> toDart = new ArrayList<>();

    GameActivity activity;
    /**
     * Set by start; callNative dereferences it, so it stays null until start has run.
     */
    DartExecutor dart;

    void start(Map<String, Object> dartReplies) {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Activity setup must already have started and cached the engine under this id. Otherwise
        // the next assertion fails before a null executor is used.
        FlutterEngine engine = FlutterEngineCache.getInstance().get("default_engine_id");
        assertNotNull(engine);
        dart = engine.getDartExecutor();
        // The Dart-side handler for this channel on this executor; it stands in for Dart's own
        // handler.
        dart.setDartMethodCallHandler(CORE, (call, result) -> {
            toDart.add(call);
            // Uses containsKey instead of a null check, so a configured reply of null is still
            // sent as success.
            if (dartReplies.containsKey(call.method)) {
                result.success(dartReplies.get(call.method));
            } else {
                result.notImplemented();
            }
        });
    }

    /** A Dart call on the core channel; the native answer as Dart gets it. */
    Object callNative(String method, Map<String, Object> args) {
        // A one-element array, because the anonymous Result can only write into an effectively
        // final variable. null means no answer yet, which is what the wait below polls for.
        Object[] answer = new Object[1];
        dart.invokeNativeMethod(CORE, method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // An error becomes "error <code>", so assertions can tell it apart from the other
                // two outcomes by its string form.
                answer[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        MainLooperAwait.await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void dartCallsOnTheCoreServicesGetTheirAnswers() {
        start(Collections.emptyMap());
        // Success replies come back in the envelope map builds, with code 0 and the value under
        // data.
        assertEquals(map(0, "10001"), callNative("AppService.getAppId", null));
        assertEquals(map(0, 30), callNative("AppService.getEnvironment", null));
        // Sets the player first, so the guid Dart asks for next is "p1".
        OneMTSDK.updateGamePlayer("Ann", "p1", "s9", "", "ext");
        assertEquals(map(0, "p1"), callNative("PlayerService.getGuid", null));
        Map<String, Object> report = new HashMap<>();
        report.put("eventName", "open");
        report.put("module", "common");
        report.put("params", Collections.singletonMap("page", "home"));
        // An accepted report answers code 0 with null data.
        assertEquals(map(0, null), callNative("EventReportService.reportES", report));
        // a handler's own failure, an unknown method and an unknown service
        assertEquals(-1, ((Map<?, ?>) callNative("AppService.log", Collections.singletonMap("level", "x"))).get("code"));
        assertEquals("notImplemented", callNative("PlayerService.fly", null));
        assertEquals("notImplemented", callNative("getAppId", null));
    }

    @Test
    public void surveyStatusComesFromDartToTheGameAndToUnity() throws Exception {
        // Dart's reply to the status query is {open=2}; every other call to Dart answers
        // notImplemented.
        start(Collections.singletonMap("SurveyService.querySurveyStatus", (Object) Collections.singletonMap("open", 2)));
        List<Map<String, ?>> statuses = new ArrayList<>();
        IxrizaSurvey.querySurveyStatus(status -> {
            statuses.add(status);
            return Unit.INSTANCE;
        });
        // Checked straight after the query with no wait, so the reply must reach the callback
        // before querySurveyStatus returns.
        assertEquals(Collections.singletonList(Collections.singletonMap("open", 2)), statuses);
        // a later push from Dart reaches the same caller
        callNative("SurveyService.surveyListStatusUpdated", Collections.singletonMap("data", Collections.singletonMap("open", 1)));
        assertEquals(Collections.singletonMap("open", 1), statuses.get(1));

        List<String> unity = new ArrayList<>();
        // Captures every message sent to Unity, in order.
        UnityPlayer.setMessageReceiver((gameObject, method, message) -> unity.add(message));
        OneMTSDKUnityBridge.callNative("Survey", "querySurveyStatus", "{}");
        assertEquals(1, unity.size());
        JSONObject message = new JSONObject(unity.get(0));
        assertEquals(4100, message.getInt("code"));
        assertEquals(2, message.getJSONObject("data").getInt("open"));
        // an unknown bridge or method answers nothing and sends Unity nothing
        OneMTSDKUnityBridge.callNative("Survey", "fly", "{}");
        OneMTSDKUnityBridge.callNative("Nowhere", "querySurveyStatus", "{}");
        // Both unknown calls leave the count at one.
        assertEquals(1, unity.size());
    }

    @Test
    public void gameLanguageAndPlayerReachDart() {
        start(Collections.emptyMap());
        // Language index 1 maps to "ar" and is pushed to Dart through a posted call, hence the
        // wait.
        OneMTSDK.setGameLanguage(1);
        MainLooperAwait.await(() -> !toDart.isEmpty());
        assertEquals("PlayerService.setAppLanguage", toDart.get(0).method);
        assertEquals(Collections.singletonMap("lang", "ar"), toDart.get(0).arguments);
        assertEquals("ar", IxriZaCore.getGameLanguageStr());
        // an index out of the table gives en
        OneMTSDK.setGameLanguage(12);
        MainLooperAwait.await(() -> toDart.size() == 2);
        assertEquals(Collections.singletonMap("lang", "en"), toDart.get(1).arguments);

        // Arguments are passed by position: "p1" arrives as guid and "3" as vipLevel.
        OneMTSDK.gameOnline("Ann", "p1", "s9", "3", "1.0", "z1", "ext");
        MainLooperAwait.await(() -> toDart.size() == 3);
        assertEquals("PlayerService.gameOnline", toDart.get(2).method);
        Map<?, ?> online = (Map<?, ?>) toDart.get(2).arguments;
        assertEquals("p1", online.get("guid"));
        assertEquals("3", online.get("vipLevel"));
    }

    /**
     * HashMap allows the null message and details, and equality compares all four keys, so replies
     * must carry every one of them.
     */
    static Map<String, Object> map(int code, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("data", data);
        map.put("message", null);
        map.put("details", null);
        return map;
    }

    @Test
    public void aGameOfflineAfterTheActivitySavedItsStateShowsAFreshFlutterPage() {
        // The controller is kept so the lifecycle can be driven by hand.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        FragmentManager fragments = game.get().getSupportFragmentManager();
        Fragment page = fragments.findFragmentByTag(SdkFlutterFragment.getTAG_FLUTTER_FRAGMENT());
        // After saveInstanceState, an ordinary fragment commit fails. gameOffline must still show
        // a page in that state.
        game.pause().saveInstanceState(new Bundle()).stop();

        OneMTSDK.gameOffline();
        // Looked up without idling the looper, so gameOffline has put the new fragment in place by
        // the time it returns.
        Fragment fresh = fragments.findFragmentByTag(SdkFlutterFragment.getTAG_FLUTTER_FRAGMENT());
        assertNotNull(fresh);
        assertNotSame(page, fresh);
    }
}
