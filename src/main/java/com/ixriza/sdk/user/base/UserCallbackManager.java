/*
 * Keeps one game-supplied OnUserCallbackListener and passes login results to it. A success is
 * first posted on the default EventBus as a UserLoginEvent with the user id and session id, then
 * handed to the listener. A failure goes only to the listener. A later setOnUserCallbackListener
 * replaces the earlier listener.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.facebook.UserLoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the game's account listener and tells it every login result.
 */
public class UserCallbackManager {

    private static final UserCallbackManager INSTANCE = new UserCallbackManager();

    /**
     * Volatile, so a listener set on one thread is seen by result callbacks on another.
     */
    private volatile OnUserCallbackListener listener;

    public static UserCallbackManager getInstance() {
        return INSTANCE;
    }

    public void setOnUserCallbackListener(OnUserCallbackListener listener) {
        this.listener = listener;
    }

    public void onLoginSuccess(IxriZaUserInfo userInfo) {
        // Posted even when no listener is set; userInfo must be non-null or this line throws.
        EventBus.getDefault().post(new UserLoginEvent(userInfo.getUserId(), userInfo.getSessionId()));
        // Read once into a local, so a concurrent set to null between the check and the call
        // cannot cause a NullPointerException.
        OnUserCallbackListener l = listener;
        if (l != null) {
            l.onLoginSuccess(userInfo);
        } else {
            LogUtil.w("login succeeded but no OnUserCallbackListener is set");
        }
    }

    public void onLoginFailed(int errorCode, String errorMsg) {
        // With no listener a failure is dropped without a log line, unlike a success.
        OnUserCallbackListener l = listener;
        if (l != null) {
            l.onLoginFailed(errorCode, errorMsg);
        }
    }
}
