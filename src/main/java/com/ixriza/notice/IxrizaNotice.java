package com.ixriza.notice;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.social.http.SocialApi;
import com.ixriza.sdk.social.web.SocialPages;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The game's notices, from the notice backend and shown on the pages of the config's "notice" URL
 * host: the unread counts by navigation tab (preload), the notice navigation page and the
 * maintenance notice. The pages tell the player's actions through the web pages' script
 * interface.
 */
public class IxrizaNotice {

    private static volatile NoticeUnreadListener unreadListener;
    private static volatile NoticeActionCallback actionCallback;
    private static volatile Map<String, Integer> unreadCounts;
    /** the player of the last preload */
    private static volatile Map<String, Object> preloaded;

    /** Fetches the player's unread notices; their counts reach the unread listener. */
    public static void preload(String uid, String areaId, String serverId, String lang) {
        preloaded = player(uid, areaId, serverId, lang);
        refreshUnreadCount();
    }

    /** Fetches the unread notices again for the player of the last preload, if there was one. */
    public static void refreshUnreadCount() {
        Map<String, Object> player = preloaded;
        if (player == null) {
            return;
        }
        SocialApi.post("notice", "unreadCount", player, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String result) throws Exception {
                JSONObject counts = new JSONObject(result).optJSONObject("unread");
                Map<String, Integer> map = new HashMap<>();
                if (counts != null) {
                    for (Iterator<String> it = counts.keys(); it.hasNext(); ) {
                        String navi = it.next();
                        map.put(navi, counts.optInt(navi));
                    }
                }
                unreadCounts = map;
                NoticeUnreadListener listener = unreadListener;
                if (listener != null) {
                    listener.onUnreadUpdated(map);
                }
            }
        });
    }

    /** Shows the notice navigation page; isAuto tells the page the game opened it by itself. */
    public static void showNaviNotice(String uid, String areaId, String serverId, String lang, boolean isAuto) {
        Map<String, Object> query = player(uid, areaId, serverId, lang);
        query.put("page", "navi");
        query.put("isAuto", isAuto);
        SocialPages.open(IxriZaCore.getGameActivity(), SocialPages.pageUrl("notice", query));
    }

    /** Shows the maintenance notice the backend holds; none, or a failure, goes to the callback. */
    public static void showMaintainNotice(String uid, String areaId, String serverId, String lang, NoticeStateCallback callback) {
        Map<String, Object> player = player(uid, areaId, serverId, lang);
        SocialApi.post("notice", "maintainNotice", player, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String result) throws Exception {
                String id = new JSONObject(result).optString("id");
                if (id.isEmpty()) {
                    onFailed(new IllegalStateException("no maintenance notice"));
                    return;
                }
                player.put("page", "maintain");
                player.put("id", id);
                SocialPages.open(IxriZaCore.getGameActivity(), SocialPages.pageUrl("notice", player));
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                if (callback != null) {
                    callback.onMaintenanceNoticeError();
                }
            }
        });
    }

    /** Closes the notice page on top, if any. */
    public static void closeMaintainNotice() {
        SocialWebViewActivity page = SocialPages.openPage(SdkHttpUrlManager.getBaseUrl("notice"));
        if (page != null) {
            page.finish();
        }
    }

    public static void registerActionCallback(NoticeActionCallback callback) {
        actionCallback = callback;
    }

    /** Registers the listener of the unread counts; it gets the last counts fetched at once. */
    public static void registerUnreadCountListener(NoticeUnreadListener listener) {
        unreadListener = listener;
        Map<String, Integer> counts = unreadCounts;
        if (listener != null && counts != null) {
            listener.onUnreadUpdated(counts);
        }
    }

    /** An action from a notice page's script; told on the main thread. */
    public static void onPageAction(int code, String data) {
        NoticeActionCallback callback = actionCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.doAction(code, data == null ? "" : data));
        }
    }

    private static Map<String, Object> player(String uid, String areaId, String serverId, String lang) {
        Map<String, Object> player = new HashMap<>();
        player.put("uid", uid);
        player.put("zoneId", areaId);
        player.put("serverId", serverId);
        player.put("lang", lang);
        return player;
    }
}
