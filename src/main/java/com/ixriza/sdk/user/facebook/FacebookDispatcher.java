package com.ixriza.sdk.user.facebook;

import com.facebook.AccessToken;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the SDK, on the EventBus, that the Facebook login state changed and whether a token is
 * now current.
 */
public class FacebookDispatcher {

    private static final FacebookDispatcher INSTANCE = new FacebookDispatcher();

    public static FacebookDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchStatusChanged() {
        EventBus.getDefault().post(new StatusChanged(AccessToken.getCurrentAccessToken() != null));
    }

    /** Posted by dispatchStatusChanged. */
    public static class StatusChanged {
        public final boolean loggedIn;

        public StatusChanged(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }
}
