/*
 * Routes the custom info carried by a push message to the part of the SDK that handles its action
 * string. dispatchCustomInfo tests the action against PushUtil's predicates in a fixed order.
 * Social actions become a SocialActionEvent on the default EventBus, and IM and local-push actions
 * go to providers looked up through ServiceLocator. Anything else reaches the PushCallback held by
 * PushManager, with its JSON data parsed into a map. handlePushData handles silent pushes: a
 * log-upload action starts an upload at once, while unread-count and questionnaire actions are
 * acted on only when the server config allows pulling on silent notifications.
 */
package com.ixriza.sdk.push.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.LogUploaderUtil;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.base.model.ReceivedPushData;
import com.ixriza.sdk.service.provider.IMProviderService;
import com.ixriza.sdk.service.provider.LocalPushProviderService;
import com.ixriza.sdk.service.provider.SocialActionProviderService;
import com.ixriza.sdk.user.facebook.SocialActionEvent;
import com.ixriza.sdk.user.facebook.ServiceLocator;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Package-private, so only code in this package can dispatch; both methods are static and keep no
 * state.
 */
class PushDispatcher {

    /**
     * Branches are tested in order and are exclusive. Each PushUtil predicate compares a constant
     * to the action, so a null action matches none of them and falls through to the callback
     * branch.
     */
    public static void dispatchCustomInfo(PushInfo.CustomInfo customInfo) {
        if (PushUtil.isSocialAction(customInfo.getAction())) {
            //消息事件
            SocialActionEvent socialActionEvent = new SocialActionEvent(customInfo.getAction(),
                                                                        customInfo.getData());
            EventBus.getDefault().post(socialActionEvent);
        } else if (PushUtil.isIMAction(customInfo.getAction())) {
            // If no IM provider is registered, the message is dropped without notice; the same
            // holds for the local-push provider below.
            IMProviderService service = ServiceLocator.getService(IMProviderService.class);
            if (service != null) {
                service.push(customInfo.getData());
            }
        } else if (PushUtil.isLocalPushAction(customInfo.getAction())) {
            LocalPushProviderService localPushProviderService = ServiceLocator.getService(
                    LocalPushProviderService.class);
            if (localPushProviderService != null) {
                localPushProviderService.onHandleMessage(customInfo.getData());
            }
        } else {
            PushCallback pushCallback = PushManager.getInstance().getPushCallback();
            if (pushCallback != null) {
                // The data string is parsed only when a callback exists. Gson turns a JSON object
                // such as {"id":1} into a map whose numbers come back as Double, here 1.0.
                Gson gson = new Gson();
                Map<String, Object> data = gson.fromJson(customInfo.getData(), new TypeToken<Map<String, Object>>() {
                }.getType());
                pushCallback.onHandlePush(customInfo.getAction(), data);
            }
        }
    }

    public static void handlePushData(ReceivedPushData receivedPushData) {
        // A null push data, push info or custom info ends the call without effect.
        if (receivedPushData == null) {
            return;
        }

        PushInfo pushInfo = receivedPushData.getPushInfo();

        if (pushInfo != null) {
            PushInfo.CustomInfo customInfo = pushInfo.getCustomInfo();
            if (customInfo != null) {
                // Log upload is checked before the server config, so it runs even when silent
                // pulling is turned off.
                if (PushUtil.isUploadLogsAction(customInfo.getAction())) {
                    LogUploaderUtil.upload(IxriZaCore.getApplicationContext(), null);
                    return;
                }

                // Falls back to the manager's default config when none has been fetched yet.
                ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
                if (serverConfig == null) {
                    serverConfig = ServerConfigManager.getInstance().defaultServerConfig();
                }
                // When pulling by silent notification is disabled, every silent action type below
                // is ignored.
                if (!serverConfig.isPullMsgBySlientNotify()) {
                    return;
                }
                SocialActionProviderService service = ServiceLocator.getService(SocialActionProviderService.class);
                if (service != null) {
                    //静默消息类型推送
                    if (PushUtil.isCommunityAction(customInfo.getAction())) {
                        service.getCommunityUnreadMsgCount();
                    } else if (PushUtil.isFAQAction(customInfo.getAction())) {
                        service.getFAQUnreadMsgCount();
                    } else if (PushUtil.isNoticeAction(customInfo.getAction())) {
                        service.getEventNoticeUnreadMsgCount();
                    } else if (PushUtil.isQuestionnaireDataAction(customInfo.getAction())) {
                        service.getQuestionnaireData();
                    }
                }
            }
        }
    }
}
