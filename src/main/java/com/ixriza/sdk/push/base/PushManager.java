package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

import java.util.concurrent.ExecutorService;

/**
 * The remote pushes: the channel and its token, the game's listener, and the pushes that arrive
 * (a remote message while the game runs, or the intent of a tapped notification).
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    private final ExecutorService executor = ThreadPool.newSingleThreadExecutor("ixriza-push");
    private volatile PushCallback pushCallback;
    private volatile String pushToken = "";

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /** Fetches the channel's token in the background, when the channel can work here. */
    public void init(BasePush push) {
        if (!push.isAvailable()) {
            LogUtil.w("push channel " + push.getPushChannel() + " is not available on this device");
            return;
        }
        executor.execute(() -> setPushToken(push.fetchToken()));
    }

    /** The channel's token, or "" before one arrived. */
    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            pushToken = token;
        }
    }

    public void registerDidReceiveMessageCallback(PushCallback callback) {
        pushCallback = callback;
    }

    public PushCallback getPushCallback() {
        return pushCallback;
    }

    /** A notification the player tapped opened the game with this intent: its push is dispatched once. */
    public void checkPushMessage(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        PushInfo pushInfo = PushInfo.parse(intent.getStringExtra(PushInfo.KEY_CUSTOM));
        if (pushInfo != null) {
            intent.removeExtra(PushInfo.KEY_CUSTOM);
            PushDispatcher.dispatchCustomInfo(pushInfo.getCustomInfo());
        }
    }

    /**
     * A remote push arrived while the game runs: the silent ones (log upload, unread counts) are
     * handled here, the others dispatched on the main thread.
     */
    public void onMessageReceived(ReceivedPushData data) {
        PushDispatcher.handlePushData(data);
        PushInfo pushInfo = data.getPushInfo();
        if (pushInfo != null && !isSilent(pushInfo.getCustomInfo().getAction())) {
            new Handler(Looper.getMainLooper()).post(() -> PushDispatcher.dispatchCustomInfo(pushInfo.getCustomInfo()));
        }
    }

    private static boolean isSilent(String action) {
        return PushUtil.isUploadLogsAction(action) || PushUtil.isCommunityAction(action) || PushUtil.isFAQAction(action)
                || PushUtil.isNoticeAction(action) || PushUtil.isQuestionnaireDataAction(action);
    }
}
