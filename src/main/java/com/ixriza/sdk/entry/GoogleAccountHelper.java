/*
 * Answers every Google call without Google's libraries. Login and bind report the platform as
 * unavailable through LoginManager, then also notify the static listener set by the matching
 * setter. The Play Games methods only log a warning, and isAchievementUnlockable always returns
 * false. The listeners are single static fields, so each setter replaces the one set before it,
 * and null stops those notices.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

/**
 * Google sign-in and Google Play Games. Neither library (play-services-auth, play-services-games)
 * is packaged in this build, so sign-in fails at once and the Play Games calls do nothing.
 */
public class GoogleAccountHelper {

    /**
     * The platform name passed to platformUnavailable for both login and bind.
     */
    private static final String NOT_INTEGRATED = "Google";

    private static OnGoogleLoginListener loginListener;
    private static OnGoogleBindListener bindListener;

    public static void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        loginListener = listener;
    }

    public static void setOnGoogleBindListener(OnGoogleBindListener listener) {
        bindListener = listener;
    }

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        // The true flag marks a login failure, as bind's false marks a bind failure. The listener
        // passed in hears it through LoginManager, and the registered OnGoogleLoginListener is
        // told separately below.
        LoginManager.getInstance().platformUnavailable(listener, true, NOT_INTEGRATED);
        if (loginListener != null) {
            loginListener.onGoogleLoginFailed("Google sign-in is not integrated");
        }
    }

    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().platformUnavailable(listener, false, NOT_INTEGRATED);
        if (bindListener != null) {
            bindListener.onGoogleBindFailed("Google sign-in is not integrated");
        }
    }

    /** No Google sign-in was started by this build, so no result is its. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void viewAchievementInfo() {
        LogUtil.w("Google Play Games is not integrated: no achievements to show");
    }

    public static void unlockAchievement(String achievementId) {
        // achievementId is only joined into the log line, so a null id is logged as "null".
        LogUtil.w("Google Play Games is not integrated: achievement " + achievementId + " not unlocked");
    }

    public static void incrementAchievement(String achievementId, int stepsToIncrement) {
        LogUtil.w("Google Play Games is not integrated: achievement " + achievementId + " not incremented");
    }

    public static boolean isAchievementUnlockable() {
        return false;
    }

    public static void showVideoOverlay() {
        LogUtil.w("Google Play Games is not integrated: no video overlay");
    }
}
