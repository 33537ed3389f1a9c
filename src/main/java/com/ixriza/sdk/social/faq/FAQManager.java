package com.ixriza.sdk.social.faq;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.social.web.SocialPages;

/**
 * The support (FAQ) pages: web pages on the config's "faqH5" URL host, shown in the SDK's web view,
 * the page named by the query parameter "page".
 */
public class FAQManager {

    private static final FAQManager instance = new FAQManager();

    public static FAQManager getInstance() {
        return instance;
    }

    /** The support conversation about the player's help post id. */
    public void showCsSession(Activity activity, int id) {
        open(activity, "csSession", id, null);
    }

    /** The pending question id; from: where it was opened ("fromIssue", "fromPendingQuestion"). */
    public void showPendingSession(Activity activity, int id, String from) {
        open(activity, "pendingSession", id, from);
    }

    private void open(Activity activity, String page, int id, String from) {
        String base = SdkHttpUrlManager.getBaseUrl("faqH5");
        if (TextUtils.isEmpty(base)) {
            LogUtil.e("no FAQ page: no faqH5 URL host");
            return;
        }
        Uri.Builder uri = Uri.parse(base).buildUpon().appendQueryParameter("page", page)
                .appendQueryParameter("id", String.valueOf(id));
        if (from != null) {
            uri.appendQueryParameter("from", from);
        }
        SocialPages.open(activity, uri.build().toString());
    }
}
