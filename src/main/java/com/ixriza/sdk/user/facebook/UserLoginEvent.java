package com.ixriza.sdk.user.facebook;

/** Posted on the EventBus when an account logged in: its user id and session. */
public class UserLoginEvent {

    public final String userId;
    public final String sessionId;

    public UserLoginEvent(String userId, String sessionId) {
        this.userId = userId;
        this.sessionId = sessionId;
    }
}
