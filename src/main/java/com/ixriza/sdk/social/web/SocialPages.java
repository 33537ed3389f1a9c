package com.ixriza.sdk.social.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.util.LinkedHashMap;
import java.util.Map;

/** Opens the SDK's web pages in SocialWebViewActivity. */
public class SocialPages {

    /**
     * The page on the config's URL host (by name), with the game's app id, player and server and
     * the given parameters as its query.
     */
    public static String pageUrl(String hostName, Map<String, ?> params) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("appId", IxriZaCore.getGameAppId());
        query.put("playerId", IxriZaCore.getGamePlayerId());
        query.put("serverId", IxriZaCore.getGameServerId());
        if (params != null) {
            query.putAll(params);
        }
        Uri.Builder builder = Uri.parse(SdkHttpUrlManager.getBaseUrl(hostName)).buildUpon();
        for (Map.Entry<String, ?> param : query.entrySet()) {
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return builder.build().toString();
    }

    public static void open(Activity activity, String url) {
        Activity from = activity != null ? activity : IxriZaCore.getGameActivity();
        Intent intent = new Intent(from, SocialWebViewActivity.class).putExtra(SocialWebViewActivity.KEY_URL, url);
        from.startActivity(intent);
    }

    /** The open page whose URL begins as prefix does, if it is the screen on top; else null. */
    public static SocialWebViewActivity openPage(String prefix) {
        Activity top = AppUtil.getTopActivity();
        if (top instanceof SocialWebViewActivity && ((SocialWebViewActivity) top).mUrl != null
                && ((SocialWebViewActivity) top).mUrl.startsWith(prefix)) {
            return (SocialWebViewActivity) top;
        }
        return null;
    }
}
