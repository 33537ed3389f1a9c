package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

/**
 * Observer of the user-center calls: the backend's error message is shown to the player.
 */
public abstract class UserHttpResultSubscriber extends SdkHttpResultObserver {

    public UserHttpResultSubscriber() {
        super(true);
    }
}
