/*
 * Opens a URL with an ACTION_VIEW intent. A null context or empty URL is ignored, and a device
 * with no handler for the URL only produces a log line.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;

/** Web pages the SDK's screens link to (terms, privacy policy): opened in the device's browser. */
public class SocialProvider {

    public static void openWebPage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-Activity context, such as the application, can start an activity only in a new
        // task, hence the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no browser for " + url);
        }
    }
}
