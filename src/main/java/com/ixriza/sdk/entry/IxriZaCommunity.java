package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.OnUnreadMessageListener;
import com.ixriza.sdk.social.web.SocialPages;

/**
 * The game's community: its page on the config's communityH5 URL host, and the count of unread
 * community messages from the support backend.
 */
public class IxriZaCommunity {

    private static volatile OnUnreadMessageListener unreadListener;

    public static void showCommunity(Activity activity) {
        SocialPages.open(activity, SocialPages.pageUrl("communityH5", null));
    }

    /** Asks the support backend for the count; it reaches the callback and the registered listener. */
    public static void getCommunityUnreadMessage(OnUnreadMessageListener callback) {
        OneMTFAQ.fetchUnreadCount("communityUnreadCount", callback, unreadListener);
    }

    /** Registers the listener of the unread count; it gets the current count at once. */
    public static void setUnreadMessageListener(OnUnreadMessageListener listener) {
        unreadListener = listener;
        if (listener != null) {
            getCommunityUnreadMessage(listener);
        }
    }
}
