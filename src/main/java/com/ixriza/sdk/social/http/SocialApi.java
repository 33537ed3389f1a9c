package com.ixriza.sdk.social.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a call to a backend of the web pages: the URL is the config's URL host (by name) plus the
 * call's path, or the path itself when it is a full URL. The body is the call's data with the
 * game's app id, player and server.
 */
public class SocialApi {

    public static void post(String hostName, String path, Map<String, Object> data, SdkHttpResultObserver observer) {
        String url = path.startsWith("http") ? path : SdkHttpUrlManager.getBaseUrl(hostName) + path;
        Map<String, Object> body = new HashMap<>();
        body.put("appId", IxriZaCore.getGameAppId());
        body.put("playerId", IxriZaCore.getGamePlayerId());
        body.put("serverId", IxriZaCore.getGameServerId());
        body.put("lang", IxriZaCore.getGameLanguageStr());
        if (data != null) {
            body.putAll(data);
        }
        SocialApiService service = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(hostName), SocialApiService.class);
        IxriZaHttp.execute(service.post(url, SdkRequestBodyFactory.createRequestBodyOriginal(body)), observer);
    }
}
