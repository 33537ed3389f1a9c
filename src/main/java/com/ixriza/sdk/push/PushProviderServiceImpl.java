/*
 * Keeps named on/off push switches as booleans in one preferences file and reports whether the
 * player can see notifications. getPushSwitch returns every boolean entry and setPushSwitch writes
 * one. The settings helper opens the system screen where the player can turn notifications on.
 */
package com.ixriza.sdk.push;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.callback.push.PushSwitchCallback;
import com.ixriza.sdk.callback.push.QueryPushSwitchCallback;
import com.ixriza.sdk.component.permission.PermissionUtil;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.provider.PushProviderService;

import java.util.HashMap;
import java.util.Map;

/** The push switches (kept in SharedPreferences "IxriZaPushSwitch") and the notification settings. */
@Route(path = "/omt_sdk_push/provider")
public class PushProviderServiceImpl implements PushProviderService {

    @Override
    public void init(Context context) {
    }

    /**
     * Builds a new helper on each call, all over the same file, so each call sees what earlier
     * calls wrote.
     */
    private static SharedPrefUtil switches() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), "IxriZaPushSwitch");
    }

    @Override
    public void getPushSwitch(QueryPushSwitchCallback callback) {
        Map<String, Boolean> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : switches().getAll().entrySet()) {
            // Entries of other types in the file are left out of the result.
            if (entry.getValue() instanceof Boolean) {
                result.put(entry.getKey(), (Boolean) entry.getValue());
            }
        }
        callback.onQueryPushSwitch(result);
    }

    @Override
    public void setPushSwitch(String name, boolean value, PushSwitchCallback callback) {
        // An empty or null name is refused, and nothing is stored.
        if (TextUtils.isEmpty(name)) {
            callback.onSetPushSwitch(false, "no switch name");
            return;
        }
        switches().putBoolean(name, value);
        callback.onSetPushSwitch(true, "");
    }

    @Override
    public boolean isNotificationEnable() {
        Context context = IxriZaCore.getApplicationContext();
        // From Android 13 the runtime POST_NOTIFICATIONS permission must be granted as well; below
        // that only the app-level switch counts.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || PermissionUtil.isPermissionGranted(context, Manifest.permission.POST_NOTIFICATIONS));
    }

    @Override
    public void openNotificationSetting(Activity activity) {
        // The per-app notification settings screen exists from Android O; on earlier versions, and
        // when no activity handles that screen, the app's details screen opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppUtil.openAppSetting(activity);
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
        } catch (ActivityNotFoundException e) {
            AppUtil.openAppSetting(activity);
        }
    }
}
