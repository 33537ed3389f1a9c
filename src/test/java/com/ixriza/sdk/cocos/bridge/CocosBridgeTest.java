/*
 * Drives the native side of the Cocos script bridge the way the game's script would. Each test
 * dispatches a JSON request on the native method event and waits on the main looper for the
 * matching answer. The before-method builds the example game activity and registers two listeners
 * that parse every callback and error payload into shared lists, which reply and the tests then
 * search. A session counter ties each answer to its request, since several requests may be in
 * flight. The response field of an answer is itself JSON text, so tests parse it a second time.
 */
package com.ixriza.sdk.cocos.bridge;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.firebase.messaging.RemoteMessage;
import com.ixriza.example.GameActivity;
import com.ixriza.sdk.push.firebase.FireBasePushService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.stub.FileBackend;
import com.ixriza.sdk.stub.WebBackend;
import com.ixriza.sdk.terms.IxriZaTerms;
import com.ixriza.sdk.stub.ReportBackend;

import io.flutter.embedding.engine.FlutterEngineCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The script bridge from the example game's start, the test playing the Cocos script. */
@RunWith(RobolectricTestRunner.class)
public class CocosBridgeTest {

    private Activity activity;
    /**
     * Copy-on-write lists, so the listeners can append while await's predicates stream over them.
     * The errors list holds every error answer, whichever request it came from.
     */
    private final List<JsonObject> replies = new CopyOnWriteArrayList<>();
    private final List<JsonObject> errors = new CopyOnWriteArrayList<>();
    /**
     * Last session number used. send pre-increments it, so a test's first request carries 1 and
     * each later one a new value.
     */
    private long session;

    @Before
    public void start() {
        // Builds and fully sets up the example game activity that hosts the bridge calls. The
        // share and community tests read the activities it started through its shadow.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Every answer on the callback event is parsed into a JsonObject and kept, whichever
        // session it carries.
        JsbBridgeWrapper.getInstance().addNativeEventListener("ixriza_cocos_native_callback",
                arg -> replies.add(JsonParser.parseString(arg).getAsJsonObject()));
        JsbBridgeWrapper.getInstance().addNativeEventListener("ixriza_cocos_native_error_callback",
                arg -> errors.add(JsonParser.parseString(arg).getAsJsonObject()));
    }

    /** Sends a script request and returns its session. */
    private long send(String clazz, String method, JSONObject params) throws Exception {
        // The params go as a string inside the request, not as nested JSON. registerType 1 is
        // echoed back in the reply, as the first test checks.
        JSONObject request = new JSONObject().put("method_class", clazz).put("method_name", method)
                .put("method_params", params.toString()).put("session", ++session).put("registerType", 1);
        JsbBridgeWrapper.getInstance().dispatchEventToNative("ixriza_cocos_native_method", request.toString());
        // Returns the session just used, so a caller whose answer comes later, as with the
        // listener registrations, can still match it.
        return session;
    }

    private JsonObject reply(long session) {
        // Stops waiting when an answer with this session arrives or when any error at all is
        // recorded, so a failing call ends the wait at once.
        await(() -> replies.stream().anyMatch(r -> r.get("session").getAsLong() == session) || !errors.isEmpty());
        // Any recorded error fails here, even one from another request, with the error list as the
        // message.
        assertTrue(errors.toString(), errors.isEmpty());
        // If errors is empty after the wait, the wait's condition guarantees an answer with this
        // session exists, so get cannot fail. The first one found is taken.
        return replies.stream().filter(r -> r.get("session").getAsLong() == session).findFirst().get();
    }

    @Test
    public void aRequestReachesItsBridgeMethodAndTheReplyCarriesTheSession() throws Exception {
        long s = send("OneMTSDK", "getAppInfo", new JSONObject());
        JsonObject reply = reply(s);
        // The response is JSON text nested inside the reply, so it is parsed again to reach appId.
        assertEquals("10001", JsonParser.parseString(reply.get("response").getAsString()).getAsJsonObject()
                .get("appId").getAsString());
        assertEquals(1, reply.get("registerType").getAsInt());
    }

    @Test
    public void uploadLogsStoresTheSdkLogAndAnswersItsUrl() throws Exception {
        JsonObject result = JsonParser.parseString(reply(send("OneMTSDK", "uploadLogs", new JSONObject()))
                .get("response").getAsString()).getAsJsonObject();
        assertTrue(result.toString(), result.get("isSuccess").getAsBoolean());
        String stored = result.get("url").getAsString();
        // The answered URL only has to end with one of the stored file keys, so a key is matched
        // as a suffix of the full address.
        assertTrue(FileBackend.files().keySet().stream().anyMatch(stored::endsWith));
    }

    @Test
    public void surveyStatusComesFromDart() throws Exception {
        // Installs a handler on the cached engine's core channel that answers every call with open
        // set to 2. The survey status can only read 2 if the query goes through this channel.
        FlutterEngineCache.getInstance().get("default_engine_id").getDartExecutor().setDartMethodCallHandler(
                "com.ixriza.sdk/flutter_core", (call, result) -> result.success(Collections.singletonMap("open", 2)));
        JsonObject status = JsonParser.parseString(reply(send("IxriZaSurvey", "querySurveyStatus", new JSONObject()))
                .get("response").getAsString()).getAsJsonObject();
        assertEquals(2, status.get("open").getAsInt());
    }

    @Test
    public void anUnknownClassOrMethodOrMissingParamsAnswerWithTheBridgeError() throws Exception {
        // Both requests go out before waiting. Errors keep arrival order, so the first is the
        // unknown class and the last is the unknown method.
        send("NoSuch", "platform", new JSONObject());
        send("IxriZaTool", "noSuchMethod", new JSONObject());
        await(() -> errors.size() >= 2);
        assertEquals("ClassNameNoFound", errors.get(0).get("code").getAsString());
        assertEquals("MethodNameNoFound", errors.get(errors.size() - 1).get("code").getAsString());

        // a request without its method_params
        JsbBridgeWrapper.getInstance().dispatchEventToNative("ixriza_cocos_native_method", new JSONObject()
                .put("method_class", "IxriZaEvent").put("method_name", "fetchAdStrategy").put("session", ++session).toString());
        // Looked up by code rather than by position, because the two earlier errors are still in
        // the list.
        await(() -> errors.stream().anyMatch(e -> e.get("code").getAsString().equals("OriginalJsonNoMap")));
    }

    @Test
    public void toolKitAnswersTheDevicesMemoryFigures() throws Exception {
        JsonObject info = JsonParser.parseString(reply(send("IxriZaTool", "getDeviceInfo", new JSONObject()))
                .get("response").getAsString()).getAsJsonObject();
        assertEquals("android", info.get("platform").getAsString());
        double total = info.get("totalMemory").getAsDouble();
        double used = info.get("usedMemory").getAsDouble();
        double available = info.get("availableMemory").getAsDouble();
        // The three memory figures must add up within 0.001. For example, total 4.0 with used 1.5
        // needs available 2.5.
        assertEquals(total, used + available, 0.001);
        assertTrue(info.get("totalDiskSpace").getAsDouble() >= info.get("availableDiskSpace").getAsDouble());
    }

    @Test
    public void shareLinkStartsTheShareSheetWithTheTextAndLink() throws Exception {
        send("IxriZaShare", "shareLink", new JSONObject().put("url", "https://game.example/invite")
                .put("title", "Join").put("content", "Play with me"));
        // The share sheet is started asynchronously, so the test waits until an activity start is
        // recorded before taking it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the content, a newline, then the url. The title is not part of this
        // extra.
        assertEquals("Play with me\nhttps://game.example/invite", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appReviewWithoutAStoreEndsInItsFailure() throws Exception {
        JsonObject result = JsonParser.parseString(reply(send("IxriZaTool", "showAppReview", new JSONObject()))
                .get("response").getAsString()).getAsJsonObject();
        // With no store to host the review, the call answers with isSuccess false as a normal
        // reply, not as an error.
        assertEquals(false, result.get("isSuccess").getAsBoolean());
    }

    @Test
    public void daemonListenerGetsTheDeviceCheckResult() throws Exception {
        // The listener is registered first and its session kept, because the check result
        // triggered by execDaemon comes back on this session, not on the exec request's.
        long s = send("IxriZaDaemon", "registerDaemonListener", new JSONObject());
        send("IxriZaDaemon", "execDaemon", new JSONObject());
        JsonObject result = JsonParser.parseString(reply(s).get("response").getAsString()).getAsJsonObject();
        assertNotNull(result.get("danger"));
        assertNotNull(result.get("data"));
    }

    @Test
    public void paymentRefusesAPurchaseWhosePayInfoIsNoJson() throws Exception {
        // payInfo must itself be JSON text. A plain string ends in an error answer with code Fail
        // instead of a reply.
        send("IxriZaPayment", "purchase", new JSONObject().put("payInfo", "not json"));
        await(() -> !errors.isEmpty());
        assertEquals("Fail", errors.get(0).get("code").getAsString());
    }

    @Test
    public void localPushAddedIsFoundBySearch() throws Exception {
        // Adds notification id 7 with a delay of 3600, a title and a body. The search below looks
        // it up by that id and finds the title in its text answer.
        JsonObject added = JsonParser.parseString(reply(send("IxriZaLocalPush", "addDelay", new JSONObject()
                .put("notificationId", 7).put("delayTime", 3600)
                .put("content", new JSONObject().put("title", "Energy").put("body", "full"))))
                .get("response").getAsString()).getAsJsonObject();
        assertTrue(added.get("isSuccess").getAsBoolean());
        String found = reply(send("IxriZaLocalPush", "search", new JSONObject()
                .put("notificationIds", new org.json.JSONArray().put(7)))).get("response").getAsString();
        assertTrue(found, found.contains("Energy"));
    }

    @Test
    public void aRemotePushReachesTheScriptWithItsActionAndData() throws Exception {
        // The listener is registered before the message arrives. The push is then handed straight
        // to the messaging service, and its custom data field carries the action and data object
        // the script receives.
        long s = send("IxriZaPush", "registerDidReceiveMessageListener", new JSONObject());
        Robolectric.setupService(FireBasePushService.class).onMessageReceived(new RemoteMessage.Builder("1@fcm")
                .addData("custom", "{\"action\":\"DailyGift\",\"data\":{\"gift\":\"gold\"}}").build());
        JsonObject result = JsonParser.parseString(reply(s).get("response").getAsString()).getAsJsonObject();
        assertEquals("DailyGift", result.get("action").getAsString());
        assertEquals("gold", result.getAsJsonObject("data").get("gift").getAsString());
    }

    @Test
    public void adStrategyReachesTheScriptWithTheServersAnswerAsAnObject() throws Exception {
        // Makes the report backend match the spring plan with the vip item. The fetch below
        // therefore reports a match, and the server's answer arrives as a nested object carrying
        // flag 1.
        ReportBackend.current().setStrategy("spring", "vip");
        JsonObject result = JsonParser.parseString(reply(send("IxriZaEvent", "fetchAdStrategy",
                new JSONObject().put("plan", "spring").put("match_item", "vip"))).get("response").getAsString())
                .getAsJsonObject();
        assertTrue(result.get("isSuccess").getAsBoolean());
        assertTrue(result.get("isMatch").getAsBoolean());
        assertEquals(1, result.getAsJsonObject("response").get("flag").getAsInt());
    }

    @Test
    public void faqUnreadCountComesFromTheBackend() throws Exception {
        // Sets the current player to p-16, so the FAQ request asks the backend for the count of 3
        // stored for that player.
        IxriZaCore.setGamePlayer("p-16", "player", "s1", "0", "");
        WebBackend.get().setUnreadCount("faq", "p-16", 3);
        JsonObject count = JsonParser.parseString(reply(send("OneMTFAQ", "getFaqUnreadMessageCount", new JSONObject()))
                .get("response").getAsString()).getAsJsonObject();
        assertEquals(3, count.get("unreadMessageCount").getAsInt());
        assertTrue(count.get("isSuccess").getAsBoolean());
    }

    @Test
    public void showCommunityOpensTheWebPage() throws Exception {
        send("IxriZaCommunity", "showCommunity", new JSONObject());
        // The web page activity is started asynchronously, so the test waits for a recorded start
        // before checking its class.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SocialWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportCommonRequestAnswersTheBackendsData() throws Exception {
        // args goes as JSON text. The answer's data field is also JSON text and is parsed again to
        // read type.
        JsonObject result = JsonParser.parseString(reply(send("IxriZaSupport", "commonRequest", new JSONObject()
                .put("url", "questionnaire").put("args", "{\"playerId\":\"p-16\"}").put("business", "survey")))
                .get("response").getAsString()).getAsJsonObject();
        assertTrue(result.get("isSuccess").getAsBoolean());
        assertEquals(1, JsonParser.parseString(result.get("data").getAsString()).getAsJsonObject().get("type").getAsInt());
    }

    @Test
    public void policyTermsAnswerTheScriptWithThePlayersChoice() throws Exception {
        long s = send("IxriZaTerms", "showPolicyTerms", new JSONObject());
        // The page result is fed in directly after the request. A true result reaches the script
        // as the string true.
        IxriZaTerms.onPageResult(true);
        assertEquals("true", reply(s).get("response").getAsString());
    }

    @Test
    public void noticeUnreadCountsReachTheScriptAfterPreload() throws Exception {
        // One unread notice in the events category is stored before preload. The listener
        // registered next then receives a count per category once preload has run.
        WebBackend.get().addNotice("n1", "events", false);
        long s = send("IxriZaNotice", "registerUnreadCountListener", new JSONObject());
        send("IxriZaNotice", "preload", new JSONObject().put("uid", "p-16").put("zoneId", "1").put("serverId", "s1").put("lang", "en"));
        JsonObject counts = JsonParser.parseString(reply(s).get("response").getAsString()).getAsJsonObject();
        assertEquals(1, counts.get("events").getAsInt());
    }
}
