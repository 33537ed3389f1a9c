package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.OnUnreadMessageListener;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.social.http.SocialApi;
import com.ixriza.sdk.social.web.SocialPages;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer service for the game: the FAQ pages (on the config's faqH5 URL host; the page to show
 * is named by the "page" parameter) and the count of unread customer-service replies (from the
 * support backend, the gameSupport URL host).
 */
public class OneMTFAQ {

    private static volatile OnUnreadMessageListener unreadListener;

    public static void showFAQ(Activity activity) {
        open(activity, "faq", null);
    }

    public static void showFAQSection(Activity activity, String sectionCode) {
        open(activity, "section", params("sectionCode", sectionCode));
    }

    public static void showSingleFAQ(Activity activity, String faqCode) {
        open(activity, "single", params("faqCode", faqCode));
    }

    /** The player's own questions and their replies. entry names where the game opened it. */
    public static void showMyIssues(Activity activity, String entry) {
        open(activity, "issues", params("entry", entry));
    }

    /** A customer-service screen by its action name, with the game's extra data. */
    public static void showCustomerServiceSpecificView(Activity activity, String action, String entry, Map<String, Object> extra) {
        Map<String, Object> params = params("entry", entry);
        if (extra != null) {
            params.putAll(extra);
        }
        open(activity, action, params);
    }

    /** The request to delete the player's account. */
    public static void showAccountLogout(Activity activity, String entry) {
        open(activity, "accountLogout", params("entry", entry));
    }

    /** Asks the support backend for the count; it reaches the callback and the registered listener. */
    public static void getFaqUnreadMessage(OnUnreadMessageListener callback) {
        fetchUnreadCount("faqUnreadCount", callback, unreadListener);
    }

    /** Registers the listener of the unread count; it gets the current count at once. */
    public static void setUnreadMessageListener(OnUnreadMessageListener listener) {
        unreadListener = listener;
        if (listener != null) {
            getFaqUnreadMessage(listener);
        }
    }

    /**
     * Posts the count call; the count reaches the callback and the registered listener (once, if
     * they are the same) on the main thread, a failure is logged.
     */
    static void fetchUnreadCount(String call, OnUnreadMessageListener callback, OnUnreadMessageListener registered) {
        SocialApi.post("gameSupport", call, null, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String result) throws Exception {
                int count = new JSONObject(result).optInt("count");
                callback.onUnreadMessage(count);
                if (registered != null && registered != callback) {
                    registered.onUnreadMessage(count);
                }
            }
        });
    }

    private static Map<String, Object> params(String key, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private static void open(Activity activity, String page, Map<String, Object> params) {
        Map<String, Object> query = new HashMap<>();
        query.put("page", page);
        if (params != null) {
            query.putAll(params);
        }
        SocialPages.open(activity, SocialPages.pageUrl("faqH5", query));
    }
}
