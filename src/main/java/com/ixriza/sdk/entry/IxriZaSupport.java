package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.SocialLifecycleFinishListener;
import com.ixriza.sdk.core.provider.SocialProvider;

/** The game-support pages. */
public class IxriZaSupport {

    /**
     * Shows the questionnaire's page, in the browser (the SDK's web view is not in this build);
     * the listener is told once it is handed over.
     */
    public static void showQuestionnaireView(Activity activity, String url, SocialLifecycleFinishListener listener) {
        SocialProvider.openWebPage(activity, url);
        if (listener != null) {
            listener.onFinish();
        }
    }
}
