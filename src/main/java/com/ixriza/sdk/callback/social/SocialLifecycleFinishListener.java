package com.ixriza.sdk.callback.social;

/** Told when a page the SDK opened for the game (e.g. a questionnaire) is closed. */
public interface SocialLifecycleFinishListener {
    void onFinish();
}
