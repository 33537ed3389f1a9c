/*
 * Sets up remote push when the module starts. It subscribes to social action events, then starts
 * Firebase messaging with the configured sender id and the current consent. Next it hands the
 * Firebase channel to PushManager, which fetches the token. Later consent changes go straight to
 * the Firebase channel.
 */
package com.ixriza.sdk.push;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.cmp.ICmpModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.push.firebase.FireBasePush;
import com.ixriza.sdk.social.push.SocialPushHelper;
import com.ixriza.sdk.user.facebook.SocialActionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The push module: Firebase Cloud Messaging (config firebase.pushSenderId; auto-init follows the
 * user's consent) and its token, and the social actions of pushes handed to the social helper.
 */
@Route(path = "/omt_sdk_push/init")
public class PushModuleService extends ICmpModuleService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        super.initModule(activity, sdkConfig);
        // EventBus rejects a second registration of the same subscriber, so a repeated initModule
        // call checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FireBasePush push = FireBasePush.getInstance();
        try {
            // A missing firebase config passes a null sender id; a failure is logged, and
            // PushManager is still given the channel.
            push.init(sdkConfig.firebase == null ? null : sdkConfig.firebase.pushSenderId, getAgree());
        } catch (Exception e) {
            // no Firebase app in this process
            IxriZaLogger.logError("common", e);
        }
        PushManager.getInstance().init(push);
    }

    @Override
    public void updateConsent(boolean agree) {
        try {
            FireBasePush.getInstance().applyConsent(agree);
        } catch (Exception e) {
            IxriZaLogger.logError("common", e);
        }
    }

    /**
     * Delivered on the main thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocialAction(SocialActionEvent event) {
        SocialPushHelper.handleSocialPush(event.getAction(), event.getData());
    }
}
