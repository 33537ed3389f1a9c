/*
 * Forwards each Firebase message's custom payload and each new token to PushManager.
 */
package com.ixriza.sdk.push.firebase;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

/** Where Firebase Cloud Messaging hands the app its messages and new tokens. */
public class FireBasePushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // A message with no custom entry, or with text that is not a JSON object, still arrives,
        // with a null PushInfo.
        PushManager.getInstance().onMessageReceived(
                new ReceivedPushData(PushInfo.parse(message.getData().get(PushInfo.KEY_CUSTOM))));
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // setPushToken ignores an empty token, so the previous one stays.
        PushManager.getInstance().setPushToken(token);
    }
}
