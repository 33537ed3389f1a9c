/*
 * Turns share requests from the Cocos layer into calls on IxriZaShare, with one static entry point
 * per kind of share. Each method reads its fields from the request's params object and passes
 * them, together with the game activity, to the share API. Any exception thrown along the way is
 * reported through SDK2CocosError with code Fail.
 */
package com.ixriza.sdk.cocos.bridge;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaShare;

import org.json.JSONObject;

public class IxriZaShareCocosBridge {

    /**
     * Missing string keys arrive as empty strings, and a missing or non-numeric platform arrives
     * as 0, because optString and optInt fall back to those defaults instead of throwing.
     */
    public static void cocos_shareLink(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            int platform = params.optInt("platform");
            // The request key "url" feeds the deep-link argument, and "shareName" is passed to the
            // share call as the event id.
            String deepLinkUrl = params.optString("url");
            String title = params.optString("title");
            String content = params.optString("content");
            String imageUrl = params.optString("imageUrl");
            String eventId = params.optString("shareName");
            IxriZaShare.share(platform, IxriZaCore.getGameActivity(), deepLinkUrl, title, content, imageUrl, eventId, new ShareCallback() {
                @Override
                public void onShareCancel() {
                }

                @Override
                public void onShareFailed(int code, String message) {
                }

                @Override
                public void onShareSuccess() {
                }

                @Override
                public void onShareUnknownResult() {
                }
            });
            // The lambda must return a value, so it returns null; the share call has already been
            // started with its own callback.
            return null;
        }, e -> {
            // Exceptions from reading params or starting the share end up here, and only their
            // message is forwarded, with the generic Fail code and without the request object.
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });

    }

    /**
     * Follows the same flow as cocos_shareLink, but for a local image: "imageLocalPath" is passed
     * as the bitmap path, and the fourth argument is always null.
     */
    public static void cocos_sharePhoto(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            int platform = params.optInt("platform");
            String bitmapUrl = params.optString("imageLocalPath");
            String content = params.optString("content");
            String eventId = params.optString("shareName");
            IxriZaShare.sharePhoto(platform, IxriZaCore.getGameActivity(), bitmapUrl, null, content, eventId, new ShareCallback() {
                @Override
                public void onShareCancel() {
                }

                @Override
                public void onShareFailed(int code, String message) {
                }

                @Override
                public void onShareSuccess() {
                }

                @Override
                public void onShareUnknownResult() {
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });

    }
}
