package com.ixriza.sdk.service.provider;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.callback.push.PushSwitchCallback;
import com.ixriza.sdk.callback.push.QueryPushSwitchCallback;

/** The push module's service to IxriZaPush, found through ServiceLocator. */
public interface PushProviderService extends IProvider {

    /** Every push switch set so far, by name. */
    void getPushSwitch(QueryPushSwitchCallback callback);

    void setPushSwitch(String name, boolean value, PushSwitchCallback callback);

    /** Whether the app may show notifications (and, from Android 13, holds POST_NOTIFICATIONS). */
    boolean isNotificationEnable();

    /** Opens the system's notification settings of the app. */
    void openNotificationSetting(Activity activity);
}
