package com.ixriza.sdk.terms;

/** The player's answer to the policy terms. */
public interface ResultCallback {
    void onAccept();

    void onRefuse();
}
