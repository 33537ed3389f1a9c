/*
 * Stores each local notification's record (id, content, trigger) as JSON in private preferences
 * under its id, then arms an AlarmManager broadcast whose request code is that id. When the
 * broadcast arrives, AlarmReceiver calls onAlarm. onAlarm reloads the record, posts the
 * notification, drops one-shot records and tells the registered handlers. Queries read the same
 * preferences, and removal cancels the alarm, the record or the shown notification. A tapped
 * notification comes back through onHandleMessage as a click. The handler list is static, so the
 * receiver, which the system creates, reaches the same listeners as the service.
 */
package com.ixriza.sdk.push;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.callback.push.LocalPushHandleCallback;
import com.ixriza.sdk.callback.push.LocalPushQueryCallback;
import com.ixriza.sdk.callback.push.LocalPushSendCallback;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.R;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.push.base.PushUtil;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.service.provider.LocalPushProviderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Local notifications: each one kept (SharedPreferences "IxriZaLocalPush", by id) until it has
 * fired, and scheduled with AlarmManager; when the alarm fires (AlarmReceiver) it is shown as a
 * notification whose tap opens the game with a PUSH_LOCAL push (handed back to onHandleMessage
 * by IxriZaPush.checkPushMessage).
 */
@Route(path = "/omt_sdk_push/local")
public class LocalPushProviderServiceImpl implements LocalPushProviderService {

    /**
     * Preferences file holding one JSON record per pending notification; its keys are ids written
     * as decimal text, which findLocalNotification parses back into integers.
     */
    private static final String PREFS = "IxriZaLocalPush";
    /**
     * Key both of the id inside a stored record and of the intent extra that the alarm broadcast
     * carries.
     */
    private static final String KEY_ID = "notificationId";
    private static final String CHANNEL_ID = "ixriza_local_push";
    /**
     * Removal types: 1 cancels only the pending alarm and record, 2 only the shown notification,
     * and any other value does both.
     */
    private static final int REMOVE_PENDING = 1;
    private static final int REMOVE_SHOWN = 2;
    /**
     * Copy-on-write, so onAlarm can walk the handlers while another thread registers or removes
     * one.
     */
    private static final List<LocalPushHandleCallback> callbacks = new CopyOnWriteArrayList<>();

    /** Shows the notification whose alarm fired. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Gives -1 when the extra is missing; load then finds no record unless one is stored
            // under "-1", so nothing is shown.
            onAlarm(context, intent.getIntExtra(KEY_ID, -1));
        }
    }

    @Override
    public void init(Context context) {
    }

    /**
     * Fails only on null content; a null trigger is stored as an empty map, so the alarm fires
     * once, at once.
     */
    @Override
    public void sendPushMessage(int identifier, Map<String, Object> content, Map<String, Object> trigger, LocalPushSendCallback callback) {
        Context context = IxriZaCore.getApplicationContext();
        if (content == null) {
            callback.onSendPush(false, "no content");
            return;
        }
        Map<String, Object> when = trigger == null ? new HashMap<>() : trigger;
        Map<String, Object> record = new HashMap<>();
        record.put(KEY_ID, identifier);
        record.put("content", content);
        record.put("trigger", when);
        // Written before the alarm is set so that the receiver can load it; apply updates the
        // in-memory preferences at once and writes the file later. Sending again with the same id
        // replaces the record.
        prefs(context).edit().putString(String.valueOf(identifier), GsonUtil.toJsonStr(record)).apply();

        // fireDate is in epoch seconds and timeInterval in seconds, and both are scaled to
        // milliseconds: timeInterval 60 repeats every 60,000 ms, and a missing or non-positive
        // fireDate starts now.
        long fireDate = seconds(when.get("fireDate"));
        long interval = seconds(when.get("timeInterval"));
        long at = fireDate > 0 ? fireDate * 1000 : System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code id with FLAG_UPDATE_CURRENT yields the same PendingIntent for the same id,
        // so resending an id replaces its alarm instead of adding a second one.
        PendingIntent alarm = alarm(context, identifier, PendingIntent.FLAG_UPDATE_CURRENT);
        if (interval > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at, interval * 1000, alarm);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, alarm);
        }
        callback.onSendPush(true, "");
    }

    /**
     * With all set, reads every stored key; otherwise it reads the given ids, so duplicates come
     * back twice and ids without a record (fired one-shots or removed ones) are skipped.
     */
    @Override
    public void findLocalNotification(List<Integer> identifiers, boolean all, LocalPushQueryCallback callback) {
        Context context = IxriZaCore.getApplicationContext();
        List<Integer> ids = new ArrayList<>();
        if (all) {
            for (String key : prefs(context).getAll().keySet()) {
                ids.add(Integer.valueOf(key));
            }
        } else {
            ids.addAll(identifiers);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Integer id : ids) {
            Map<String, Object> record = load(context, id);
            if (record != null) {
                found.add(record);
            }
        }
        callback.onFindPush(found);
    }

    @Override
    public void removeLocalPush(List<Integer> identifiers, int type) {
        Context context = IxriZaCore.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : identifiers) {
            if (type != REMOVE_SHOWN) {
                // FLAG_NO_CREATE returns null when no alarm PendingIntent exists for the id, so an
                // id that was never scheduled is only cleared from preferences.
                PendingIntent alarm = alarm(context, id, PendingIntent.FLAG_NO_CREATE);
                if (alarm != null) {
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
                    // Cancelling the PendingIntent itself as well makes a later FLAG_NO_CREATE
                    // lookup for this id return null.
                    alarm.cancel();
                }
                prefs(context).edit().remove(String.valueOf(id)).apply();
            }
            if (type != REMOVE_PENDING) {
                // Works because show posts each notification under the push's own id.
                notificationManager.cancel(id);
            }
        }
    }

    @Override
    public void registerDidReceiveLocalMessageCallback(LocalPushHandleCallback callback) {
        // Null and an already registered handler are ignored, so each handler hears each event
        // once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeReceiveLocalMessageCallback(LocalPushHandleCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onHandleMessage(String data) {
        // The text is the record that show put into the tap intent; the id is turned back into an
        // int so handlers see the same type as in records from load.
        Map<String, Object> record = GsonUtil.parseToMapWithTypeToken(data);
        if (record != null && record.get(KEY_ID) instanceof Number) {
            record.put(KEY_ID, ((Number) record.get(KEY_ID)).intValue());
        }
        notifyCallbacks(LocalPushHandleCallback.ACTION_CLICK, record);
    }

    /**
     * Runs for each alarm firing; a null record means the notification was removed or has already
     * fired once, so nothing is shown.
     */
    static void onAlarm(Context context, int id) {
        Map<String, Object> record = load(context, id);
        if (record == null) {
            return;
        }
        show(context, id, record);
        Object trigger = record.get("trigger");
        // One-shot records (no trigger map, or an interval of 0 or less) are dropped after
        // showing; repeating ones stay so the next firing can load them.
        if (!(trigger instanceof Map) || seconds(((Map<?, ?>) trigger).get("timeInterval")) <= 0) {
            prefs(context).edit().remove(String.valueOf(id)).apply();
        }
        notifyCallbacks(LocalPushHandleCallback.ACTION_RECEIVE, record);
    }

    private static void notifyCallbacks(int action, Map<String, Object> record) {
        if (record == null) {
            return;
        }
        for (LocalPushHandleCallback callback : callbacks) {
            callback.onHandlePush(action, record);
        }
    }

    /**
     * From Android O the channel must exist before notify; creating it again with the same id
     * keeps the settings it already has.
     */
    private static void show(Context context, int id, Map<String, Object> record) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.sdk_push_local_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Map<?, ?> content = record.get("content") instanceof Map ? (Map<?, ?>) record.get("content") : new HashMap<>();
        // A small icon is required, so when no app icon is found (0) a platform icon is used.
        int icon = AppUtil.getAppIcon(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(content.get("title") == null ? null : String.valueOf(content.get("title")))
                .setContentText(content.get("body") == null ? null : String.valueOf(content.get("body")))
                .setAutoCancel(true);
        // The tap intent carries the whole record as a PUSH_LOCAL custom push. Request code id
        // with FLAG_UPDATE_CURRENT keeps each notification's extras apart and current. Without a
        // launch intent, tapping opens nothing.
        Intent launch = AppUtil.getLaunchIntent(context);
        if (launch != null) {
            launch.putExtra(PushInfo.KEY_CUSTOM,
                    new PushInfo.CustomInfo(PushUtil.ACTION_LOCAL_PUSH, GsonUtil.toJsonStr(record)).toJson());
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | immutable()));
        }
        notificationManager.notify(id, builder.build());
    }

    /**
     * Returns null when nothing is stored; the id is set from the argument so it is an int
     * whatever the JSON parsing produced.
     */
    private static Map<String, Object> load(Context context, int id) {
        String json = prefs(context).getString(String.valueOf(id), null);
        if (json == null) {
            return null;
        }
        Map<String, Object> record = GsonUtil.parseToMapWithTypeToken(json);
        record.put(KEY_ID, id);
        return record;
    }

    private static PendingIntent alarm(Context context, int id, int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(KEY_ID, id);
        return PendingIntent.getBroadcast(context, id, intent, flags | immutable());
    }

    /**
     * FLAG_IMMUTABLE exists from API 23, and Android 12 and later reject PendingIntents that carry
     * no mutability flag.
     */
    private static int immutable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A time in seconds given as a number or its text; 0 when none. */
    private static long seconds(Object value) {
        // For example, 3.9 gives 3, "60" gives 60, and "soon" or null give 0.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
