package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.ixriza.sdk.callback.social.SocialLifecycleFinishListener;
import com.ixriza.sdk.callback.social.game.GameQuestionnaireDataListener;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.http.SocialApi;
import com.ixriza.sdk.social.util.H5ResourceReleaser;
import com.ixriza.sdk.social.web.SocialPages;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Game support: web pages (any H5 page, questionnaires), the player's questionnaires and calls to
 * the support backend (the config's gameSupport URL host), the network's state, links in the
 * browser.
 */
public class IxriZaSupport {

    /** The answer of a call to the support backend. */
    public interface IResponse {
        void onSuccess(String data);

        void onFailed(Throwable e);
    }

    private static volatile GameQuestionnaireDataListener questionnaireListener;
    private static ConnectivityManager.NetworkCallback networkCallback;

    /** Shows the page at url over the game's activity. */
    public static void showH5Page(String url) {
        SocialPages.open(IxriZaCore.getGameActivity(), url);
    }

    /**
     * Shows the questionnaire at url; when the player closes it, the listener is told and the
     * questionnaires are fetched again for the registered listener.
     */
    public static void showQuestionnaireView(Activity activity, String url, SocialLifecycleFinishListener listener) {
        H5ResourceReleaser.register(url, () -> {
            if (listener != null) {
                listener.onFinish();
            }
            refreshQuestionnaireData();
        });
        SocialPages.open(activity, url);
    }

    /** Fetches the questionnaires again for the registered listener, if any. */
    public static void refreshQuestionnaireData() {
        GameQuestionnaireDataListener registered = questionnaireListener;
        if (registered != null) {
            getQuestionnaireData(registered);
        }
    }

    /** Asks the support backend for the player's questionnaires ("data" and its "type"). */
    @SuppressWarnings("unchecked")
    public static void getQuestionnaireData(GameQuestionnaireDataListener listener) {
        SocialApi.post("gameSupport", "questionnaire", null, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String result) throws Exception {
                JSONObject answer = new JSONObject(result);
                Map<String, Object> data = GsonUtil.parseToMap(answer.optString("data", "{}"));
                listener.onQuestionnaireData(data, answer.optInt("type"));
            }
        });
    }

    /** Registers the listener of the questionnaires; it gets them at once and after each questionnaire. */
    public static void registerQuestionnaireDataListener(GameQuestionnaireDataListener listener) {
        questionnaireListener = listener;
        if (listener != null) {
            getQuestionnaireData(listener);
        }
    }

    /**
     * Posts args and the business name to the support backend at url (a path on the gameSupport
     * URL host, or a full URL); the answer's data reaches the callback as JSON text.
     */
    public static void commonRequest(String url, Map<String, Object> args, String business, IResponse response) {
        Map<String, Object> data = new HashMap<>();
        if (args != null) {
            data.putAll(args);
        }
        data.put("business", business);
        SocialApi.post("gameSupport", url, data, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String result) {
                response.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                response.onFailed(e);
            }
        });
    }

    /** The network now: "networkStatus" is "none", "wifi" or "cellular" (any other transport). */
    public static Map<String, Object> getNetworkStatus() {
        ConnectivityManager manager = (ConnectivityManager) IxriZaCore.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        String status = capabilities == null ? "none"
                : capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi" : "cellular";
        Map<String, Object> result = new HashMap<>();
        result.put("networkStatus", status);
        return result;
    }

    /** Stops following the network's changes, if they are followed. */
    public static void unRegisterNetworkStatusChangeListener() {
        ConnectivityManager.NetworkCallback callback = networkCallback;
        networkCallback = null;
        if (callback != null) {
            ConnectivityManager manager = (ConnectivityManager) IxriZaCore.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.unregisterNetworkCallback(callback);
        }
    }

    public static void openLinkInBrowser(Activity activity, String url) {
        AppUtil.openLinkInBrowser(activity, url);
    }
}
