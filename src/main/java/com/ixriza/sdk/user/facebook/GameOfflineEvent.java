package com.ixriza.sdk.user.facebook;

/** Posted on the EventBus when the game goes offline; type says why. */
public class GameOfflineEvent {

    /** The process was recycled while in the background and the SDK's state is gone. */
    public static final int MEMORY_RECYCLED = 1;

    public int type;
}
