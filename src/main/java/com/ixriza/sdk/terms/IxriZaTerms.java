package com.ixriza.sdk.terms;

import android.app.Activity;

import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.social.web.SocialPages;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

/**
 * The policy terms page (on the config's "terms" URL host). The page tells the player's answer
 * through the web pages' script interface; the callback hears it and the page closes.
 */
public class IxriZaTerms {

    private static volatile ResultCallback callback;

    public static void showPolicyTerms(Activity activity, ResultCallback resultCallback) {
        callback = resultCallback;
        SocialPages.open(activity, SocialPages.pageUrl("terms", null));
    }

    /** Closes the terms page if it is on top; the callback hears nothing. */
    public static void hidePolicyTerms() {
        callback = null;
        SocialWebViewActivity page = SocialPages.openPage(SdkHttpUrlManager.getBaseUrl("terms"));
        if (page != null) {
            page.finish();
        }
    }

    /** The page's answer (from its script); told once. */
    public static void onPageResult(boolean accepted) {
        ResultCallback resultCallback = callback;
        callback = null;
        if (resultCallback != null) {
            if (accepted) {
                resultCallback.onAccept();
            } else {
                resultCallback.onRefuse();
            }
        }
    }
}
