package com.ixriza.sdk.callback.social;

/** Told when a page the SDK showed is finished with. */
public interface SocialLifecycleFinishListener {

    void onFinish();
}
