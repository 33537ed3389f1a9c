/*
 * Public push API that delegates to push and local-push services looked up through ServiceLocator,
 * plus a one-time notification permission request. Each call looks its service up anew and does
 * nothing when none is registered. NoClassDefFoundError, raised when a referenced class cannot be
 * loaded, is ignored or written to LogUtil, and other throwables are logged. The shared prefs hold
 * the hasRequested flag, which requestNotificationPermission sets and pushAuthorizationState reads
 * to tell "never asked" from "refused". Remote message checks and callbacks go through PushManager
 * instead of the locator.
 */
package com.ixriza.sdk.entry;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ixriza.sdk.callback.push.LocalPushHandleCallback;
import com.ixriza.sdk.callback.push.LocalPushQueryCallback;
import com.ixriza.sdk.callback.push.LocalPushSendCallback;
import com.ixriza.sdk.callback.push.PushSwitchCallback;
import com.ixriza.sdk.callback.push.QueryPushSwitchCallback;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.component.permission.PermissionRequestOptions;
import com.ixriza.sdk.component.permission.PermissionUtil;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.PushCallback;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.service.provider.LocalPushProviderService;
import com.ixriza.sdk.service.provider.PushProviderService;
import com.ixriza.sdk.user.facebook.ServiceLocator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IxriZaPush {

    /**
     * Set to true at the end of every requestNotificationPermission call, on any API level and
     * whatever the user chose.
     */
    public static final String HAS_REQUESTED_KEY = "hasRequested";
    /**
     * Values returned by pushAuthorizationState; 0 and 2 both mean notifications are off and
     * differ only by the hasRequested flag.
     */
    public static final int PUSH_AUTHORIZATION_NOTDETERMINED = 0;
    public static final int PUSH_AUTHORIZATION_ACCEPTED = 1;
    public static final int PUSH_AUTHORIZATION_RESTRICTED = 2;

    /**
     * Evaluated once when the class loads, so it uses whatever context IxriZaCore holds at that
     * moment.
     */
    public static final SharedPrefUtil prefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), "IxriZaPush");

    /**
     * 获取
     */
    public static void getPushSwitch(QueryPushSwitchCallback callback) {
        try {
            // When no service is registered or the lookup throws, the callback is never invoked.
            PushProviderService pushProviderService = ServiceLocator.getService(PushProviderService.class);
            if (pushProviderService != null) {
                pushProviderService.getPushSwitch(callback);
            }
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }

    /**
     * 设置
     */
    public static void setPushSwitch(String name, boolean value, PushSwitchCallback callback) {
        try {
            // As with getPushSwitch, a missing service leaves the callback uncalled and the switch
            // unchanged.
            PushProviderService pushProviderService = ServiceLocator.getService(PushProviderService.class);
            if (pushProviderService != null) {
                pushProviderService.setPushSwitch(name, value, callback);
            }
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }

    /**
     * 请求消息通知权限，只执行一次
     */
    public static void requestNotificationPermission(Context context, OnPermissionResultListener listener) {
        // Read before anything else, so this call acts on the state left by earlier calls; the
        // write at the end only affects later ones.
        boolean hasRequested = prefs.getBoolean(HAS_REQUESTED_KEY, false);

        //Android >= 13 添加POST_NOTIFICATIONS权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtil.checkPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            //Android 13没有请求过时，去请求，则去权限系统框
            if (!hasRequested) {
                // Only the first call on Android 13 or later shows the system prompt, wrapped in
                // reason and denial dialogs built from string resources; later calls only report
                // the current grant.
                PermissionManager.getInstance(context).request(
                        new PermissionRequestOptions.Builder()
                                .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
                                .setRequestReason(context.getString(R.string.sdk_permission_notification_request_tip))
                                .setDeniedMessage(context.getString(R.string.sdk_permission_notification_denied_tip))
                                .setDeniedCloseBtn(context.getString(com.ixriza.sdk.core.R.string.sdk_cancel_button))
                                .setDeniedSettingBtn(context.getString(com.ixriza.sdk.core.R.string.sdk_go_to_setting_permission_button))
                                .setRequestReasonBtn(context.getString(com.ixriza.sdk.core.R.string.sdk_ok_button))
                                .setDeniedRetryBtn(context.getString(com.ixriza.sdk.core.R.string.sdk_permission_retrigger_button))
                                .setRequestCancelBtn(context.getString(com.ixriza.sdk.core.R.string.sdk_cancel_button))
                                .build(),
                        listener);
            } else {
                //已请求过，直接返回当前授权结果
                if (PermissionUtil.checkPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    listener.onGranted();
                } else {
                    listener.onDenied(Arrays.asList(new String[]{Manifest.permission.POST_NOTIFICATIONS}));
                }
            }
        } else {
            //Android < 13
            //未开启 == 0；已开启 == 1
            if (1 == pushAuthorizationState()) {
                listener.onGranted();
            } else {
                // The denied list names POST_NOTIFICATIONS even on versions below 13, where that
                // permission is not defined.
                listener.onDenied(Arrays.asList(new String[]{Manifest.permission.POST_NOTIFICATIONS}));
            }
        }

        // On a first Android 13 call this runs right after request returns, not after the listener
        // reports the user's answer.
        prefs.putBoolean(HAS_REQUESTED_KEY, true);
    }

    /**
     * 获取推送授权状态
     *
     * @return 0:未授权 1:已授权 2:禁止授权
     */
    public static int pushAuthorizationState() {
        try {
            PushProviderService pushProviderService = ServiceLocator.getService(PushProviderService.class);
            if (pushProviderService != null) {
                boolean isAuthorized = pushProviderService.isNotificationEnable();
                if (!isAuthorized) {
                    boolean hasRequested = prefs.getBoolean(HAS_REQUESTED_KEY, false);
                    return hasRequested ? PUSH_AUTHORIZATION_RESTRICTED : PUSH_AUTHORIZATION_NOTDETERMINED;
                } else {
                    return PUSH_AUTHORIZATION_ACCEPTED;
                }
            }
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }

        // Reached when no PushProviderService is registered or the lookup fails, so callers see
        // ACCEPTED in those cases.
        return PUSH_AUTHORIZATION_ACCEPTED;
    }

    /**
     * 跳转到push通知设置界面
     */
    public static void openPushNotificationsSettings(Activity activity) {
        // Opening the settings screen is UI work, so it runs on the main thread; errors are caught
        // inside the lambda and never reach the caller.
        AppUtil.executeOnMainThread(activity, () -> {
            try {
                PushProviderService pushProviderService = ServiceLocator.getService(PushProviderService.class);
                if (pushProviderService != null) {
                    pushProviderService.openNotificationSetting(activity);
                }
            } catch (NoClassDefFoundError error) {
            } catch (Throwable error) {
                IxriZaLogger.logError("common", error);
            }
        });

    }

    /**
     * 添加本地通知
     */
    public static void addLocalNotification(int identifier, Map<String, Object> content, Map<String, Object> trigger, LocalPushSendCallback callback) {
        try {
            LocalPushProviderService localPushProviderService = ServiceLocator.getService(LocalPushProviderService.class);
            if (localPushProviderService != null) {
                // content and trigger pass through unchanged; their keys are read by the service.
                localPushProviderService.sendPushMessage(identifier, content, trigger, callback);
            }
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }

    /**
     * 添加本地通知(延时推送)
     *
     * @param seconds    多长时间推送，时间单位为秒
     * @param exec       为true时同时设置timeInterval
     */
    public static void addLocalPushDelay(int identifier, Map<String, Object> content, long seconds, boolean exec, LocalPushSendCallback callback) {
        try {
            // Fire date is in epoch seconds: currentTimeMillis 5,000,999 ms truncates to 5,000 s,
            // and adding seconds 30 gives 5,030.
            long fireTime = System.currentTimeMillis() / 1000 + seconds;
            Map<String, Object> trigger = new HashMap<>();
            trigger.put("fireDate", fireTime);
            // With exec true the same seconds value, e.g. 30, is also stored as timeInterval next
            // to fireDate.
            if (exec) {
                trigger.put("timeInterval", seconds);
            }
            LocalPushProviderService localPushProviderService = ServiceLocator.getService(LocalPushProviderService.class);
            if (localPushProviderService != null) {
                localPushProviderService.sendPushMessage(identifier, content, trigger, callback);
            }
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);

        }
    }

    /**
     * 添加本地通知(立即推送)
     */
    public static void addLocalPushImmediately(int identifier, Map<String, Object> content, LocalPushSendCallback callback) {
        try {
            // An empty trigger map with no fireDate asks the service for an immediate
            // notification.
            Map<String, Object> trigger = new HashMap<>();
            LocalPushProviderService localPushProviderService = ServiceLocator.getService(LocalPushProviderService.class);
            if (localPushProviderService != null) {
                localPushProviderService.sendPushMessage(identifier, content, trigger, callback);
            }
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }

    /**
     * 查询本地推送
     */
    public static void findLocalNotification(List<Integer> identifiers, LocalPushQueryCallback callback) {
        try {
            LocalPushProviderService localPushProviderService = ServiceLocator.getService(LocalPushProviderService.class);
            if (localPushProviderService != null) {
                localPushProviderService.findLocalNotification(identifiers, false, callback);
            }
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }

    /**
     * 移除本地推送
     */
    public static void removeLocalNotification(List<Integer> identifiers, int type) {
        try {
            LocalPushProviderService localPushProviderService = ServiceLocator.getService(LocalPushProviderService.class);
            if (localPushProviderService != null) {
                // type is forwarded unchanged, and the service decides what it means.
                localPushProviderService.removeLocalPush(identifiers, type);
            }
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }

    /**
     * 注册本地推送回调接口
     */
    public static void registerDidReceiveLocalMessageCallback(LocalPushHandleCallback callback) {
        try {
            LocalPushProviderService localPushProviderService = ServiceLocator.getService(LocalPushProviderService.class);
            if (localPushProviderService != null) {
                localPushProviderService.registerDidReceiveLocalMessageCallback(callback);
            }
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }

    /**
     * 检查推送消息
     */
    public static void checkPushMessage(Activity activity, Intent intent) {
        try {
            // Uses PushManager directly rather than ServiceLocator; here a NoClassDefFoundError is
            // written to LogUtil with its stack trace instead of being ignored.
            PushManager.getInstance().checkPushMessage(activity, intent);
        } catch (NoClassDefFoundError error) {
            LogUtil.e(Log.getStackTraceString(error));
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }

    /**
     * 移除本地推送回调接口
     */
    public static void removeReceiveLocalMessageCallback(LocalPushHandleCallback callback) {
        try {
            LocalPushProviderService localPushProviderService = ServiceLocator.getService(LocalPushProviderService.class);
            if (localPushProviderService != null) {
                localPushProviderService.removeReceiveLocalMessageCallback(callback);
            }
        } catch (NoClassDefFoundError error) {
            // Unlike the matching register method, a NoClassDefFoundError here is written to
            // LogUtil.
            LogUtil.e(Log.getStackTraceString(error));
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }

    /**
     * 注册推送回调接口
     */
    public static void registerDidReceiveMessageCallback(PushCallback callback) {
        try {
            // Remote push callbacks register through PushManager, so they do not need a
            // PushProviderService to be registered.
            PushManager.getInstance().registerDidReceiveMessageCallback(callback);
        } catch (NoClassDefFoundError error) {
        } catch (Throwable error) {
            IxriZaLogger.logError("common", error);
        }
    }
}
