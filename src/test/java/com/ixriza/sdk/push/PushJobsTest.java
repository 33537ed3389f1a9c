/*
 * Exercises the push entry points from a started example game: local notifications scheduled
 * through AlarmManager and fired by their receiver, push intents routed by their "custom" extra,
 * Firebase messages, and push switches. Each test starts the game in start() before calling the
 * SDK, and the callbacks it registers append to the shared heard list, whose order the assertions
 * check. The helpers build notification content, read findLocalNotification's answer at once, and
 * wrap an action and its data as the JSON payload the SDK parses from the "custom" key.
 */
package com.ixriza.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ixriza.example.GameActivity;
import com.ixriza.sdk.MainLooperAwait;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.push.firebase.FireBasePushService;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.stub.FileBackend;
import com.ixriza.sdk.stub.WebBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The push jobs from the example game's start. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private GameActivity activity;
    private Application app;
    /**
     * JUnit makes a new instance for each test method, so heard starts empty in every test.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aLocalNotificationAddedIsFoundByIdThenRemoved() {
        Map<String, Object> trigger = new HashMap<>();
        // fireDate is in epoch seconds, here ten minutes from now, so the notification is still
        // pending when it is looked up.
        trigger.put("fireDate", System.currentTimeMillis() / 1000 + 600);
        IxriZaPush.addLocalNotification(7, content("Energy full"), trigger, (isSuccess, msg) -> heard.add(isSuccess));
        // The callback is checked right after the call, with no looper idling, so
        // addLocalNotification must answer synchronously.
        assertEquals(Collections.singletonList(true), heard);

        // Asking for ids 7 and 8 returns one entry, so an id that was never added is left out
        // rather than returned empty.
        List<Map<String, Object>> found = find(7, 8);
        assertEquals(1, found.size());
        assertEquals(7, found.get(0).get("notificationId"));
        assertEquals("Energy full", ((Map<?, ?>) found.get(0).get("content")).get("title"));

        IxriZaPush.removeLocalNotification(Collections.singletonList(7), 0);
        assertTrue(find(7).isEmpty());
        // Removal has to cancel the alarm as well as drop the stored record.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aDelayedNotificationIsScheduledAtNowPlusItsSecondsShownWhenItFiresAndItsTapHeard() {
        long before = System.currentTimeMillis() / 1000;
        IxriZaPush.addLocalPushDelay(3, content("Come back"), 60, false, (isSuccess, msg) -> { });
        long after = System.currentTimeMillis() / 1000;
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        // before and after bracket the call in whole seconds, so the trigger time must fall in
        // (before + 60) * 1000 to (after + 60) * 1000 ms; with both at 1000 s it must be exactly
        // 1,060,000 ms. An interval of 0 marks a one-shot alarm.
        assertTrue(alarm.getTriggerAtMs() >= (before + 60) * 1000 && alarm.getTriggerAtMs() <= (after + 60) * 1000);
        assertEquals(0, alarm.getIntervalMs());

        IxriZaPush.registerDidReceiveLocalMessageCallback((action, data) -> heard.add(action + ":" + data.get("notificationId")));
        // Firing is simulated by handing the intent saved in the alarm's PendingIntent straight to
        // a new receiver.
        new LocalPushProviderServiceImpl.AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // The notification is posted under its own id, 3.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals("Come back", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Delivery reports action 0 with id 3, and a fired notification no longer shows up in
        // findLocalNotification.
        assertEquals(Collections.singletonList("0:3"), heard);
        assertTrue(find(3).isEmpty());

        // the player taps it: the game's launcher activity opens with its intent and hands it to the SDK
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tapped.getComponent().getClassName());
        IxriZaPush.checkPushMessage(activity, tapped);
        // Handing the tap's intent to checkPushMessage reports action 1 for the same id, after the
        // earlier delivery.
        assertEquals(Arrays.asList("0:3", "1:3"), heard);
    }

    @Test
    public void pushIntentsGoToTheSocialHelperOrTheGamesListener() {
        GameCallbackManager.getInstance().setGameActionCallBack(heard::add);
        IxriZaPush.registerDidReceiveMessageCallback((action, data) -> heard.add(action + " " + data));

        IxriZaPush.checkPushMessage(activity, pushIntent("GameMall", "{}"));
        IxriZaPush.checkPushMessage(activity, pushIntent("LevelUp", "{\"level\":5}"));
        // GameMall goes to the game action callback as OpenGameMall, not to the message listener;
        // LevelUp reaches the message listener with its data parsed, the number coming back as the
        // double 5.0.
        assertEquals(Arrays.asList(GameSupportAction.OpenGameMall, "LevelUp {level=5.0}"), heard);

        // a support post opens its page on the config's FAQ host; one without an id opens none
        IxriZaPush.checkPushMessage(activity, pushIntent("SupportPostDetail", "{\"id\":42}"));
        // The post's id 42 becomes the id parameter of the csSession page on the FAQ host from the
        // config.
        assertEquals("http://127.0.0.1:18765/web/faq/?page=csSession&id=42",
                shadowOf(activity).getNextStartedActivity().getStringExtra(SocialWebViewActivity.KEY_URL));
        IxriZaPush.checkPushMessage(activity, pushIntent("QuestionIssueDetail", "{\"msgId\":\"m1\"}"));
        // QuestionIssueDetail carries msgId but no id, so no page is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Neither support intent adds to heard, so it still holds only the two earlier entries.
        assertEquals(2, heard.size());
    }

    @Test
    public void aRemoteMessageReachesTheListenerUnlessSilent() {
        IxriZaPush.registerDidReceiveMessageCallback((action, data) -> heard.add(action + " " + data));
        FireBasePushService service = Robolectric.setupService(FireBasePushService.class);
        service.onMessageReceived(remoteMessage("{\"action\":\"co_msg\",\"data\":{}}"));
        service.onMessageReceived(remoteMessage("{\"action\":\"DailyGift\",\"data\":{\"gift\":\"gold\"}}"));
        // Delivery goes through the main looper, so it must be idled before heard is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only DailyGift arrives; the co_msg action is not passed to the listener.
        assertEquals(Collections.singletonList("DailyGift {gift=gold}"), heard);
    }

    @Test
    public void aSilentSupportMessageTellsTheFaqUnreadListenerTheBackendsCount() {
        IxriZaCore.setGamePlayer("p-19", "player", "s1", "0", "");
        WebBackend.get().setUnreadCount("faq", "p-19", 4);
        OneMTFAQ.setUnreadMessageListener(heard::add);
        // Setting the listener makes the SDK fetch the player's count, 4, and pass it on.
        MainLooperAwait.await(() -> heard.size() == 1);
        WebBackend.get().setUnreadCount("faq", "p-19", 6);
        // After the backend's count changes to 6, a cs_msg message makes the SDK fetch again, so
        // the listener hears 6.
        Robolectric.setupService(FireBasePushService.class).onMessageReceived(remoteMessage("{\"action\":\"cs_msg\",\"data\":{}}"));
        MainLooperAwait.await(() -> heard.size() == 2);
        assertEquals(Arrays.asList(4, 6), heard);
    }

    @Test
    public void anUploadLogMessageLeavesTheLogsInTheFileStorage() {
        int before = FileBackend.files().size();
        Robolectric.setupService(FireBasePushService.class).onMessageReceived(remoteMessage("{\"action\":\"upload_log\",\"data\":{}}"));
        // Counting from the size taken before the message means the await succeeds only once one
        // more file has been stored.
        MainLooperAwait.await(() -> FileBackend.files().size() == before + 1);
    }

    @Test
    public void aPushSwitchSetIsReadBack() {
        IxriZaPush.setPushSwitch("guildWar", false, (isSuccess, msg) -> heard.add(isSuccess));
        IxriZaPush.setPushSwitch("", true, (isSuccess, msg) -> heard.add(isSuccess));
        IxriZaPush.getPushSwitch(heard::add);
        // The empty key's call reports false, and getPushSwitch returns just the guildWar entry,
        // so that switch is not stored.
        assertEquals(Arrays.asList(true, false, Collections.singletonMap("guildWar", false)), heard);
    }

    private static Map<String, Object> content(String title) {
        Map<String, Object> content = new HashMap<>();
        content.put("title", title);
        content.put("body", "Your energy is full again");
        return content;
    }

    private static List<Map<String, Object>> find(Integer... ids) {
        List<List<Map<String, Object>>> answers = new ArrayList<>();
        IxriZaPush.findLocalNotification(Arrays.asList(ids), answers::add);
        // answers.get(0) throws if findLocalNotification has not called back by now, so it must
        // answer synchronously.
        return answers.get(0);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private static Intent pushIntent(String action, String data) {
        // data is inserted raw into the JSON text, so callers must pass valid JSON such as "{}".
        return new Intent().putExtra("custom", "{\"action\":\"" + action + "\",\"data\":" + data + "}");
    }

    private static RemoteMessage remoteMessage(String custom) {
        return new RemoteMessage.Builder("123456789012@fcm.googleapis.com").addData("custom", custom).build();
    }
}
