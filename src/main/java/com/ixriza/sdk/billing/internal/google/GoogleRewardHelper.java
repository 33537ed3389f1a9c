package com.ixriza.sdk.billing.internal.google;

import android.app.Activity;
import android.content.Intent;

/**
 * Rewards redeemed in the store (promo codes) open the game through a link: the game's activity
 * then starts with data in its intent. Such a start means a reward order may be waiting.
 */
public final class GoogleRewardHelper {

    private static volatile boolean reward;

    public static void init(Activity activity) {
        Intent intent = activity.getIntent();
        reward = intent != null && intent.getData() != null;
    }

    /** Whether a reward may be waiting; asked once. */
    public static boolean hasReward() {
        boolean had = reward;
        reward = false;
        return had;
    }
}
