package com.ixriza.sdk.social.util;

import com.ixriza.sdk.callback.social.SocialLifecycleFinishListener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the SDK holds for an open web page, by the page's URL: the game's listener for the page's
 * end. release runs when the page's screen is destroyed (its URL may have got more query since).
 */
public class H5ResourceReleaser {

    private static final Map<String, SocialLifecycleFinishListener> finishListeners = new ConcurrentHashMap<>();

    public static void register(String url, SocialLifecycleFinishListener listener) {
        if (url != null && listener != null) {
            finishListeners.put(url, listener);
        }
    }

    /** Tells and drops the listeners of the page at url (or of a page url began as). */
    public static void release(String url) {
        if (url == null) {
            return;
        }
        Iterator<Map.Entry<String, SocialLifecycleFinishListener>> it = finishListeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SocialLifecycleFinishListener> entry = it.next();
            if (url.startsWith(entry.getKey())) {
                it.remove();
                entry.getValue().onFinish();
            }
        }
    }
}
