/*
 * Exposes core SDK lifecycle and configuration calls to Cocos. These cover app and SDK status
 * queries, initialisation, player online, offline and reline events, channel, language, review and
 * China-version flags, GPU details and log upload. Each entry point reads its arguments from the
 * request's params object, forwards them to OneMTSDK or CTKLibrary, and wraps the work in
 * ExtensionsKt.tryCatch so that exceptions are reported through SDK2CocosError with code Fail.
 * Only some methods answer through SDK2Cocos: the status queries and init reply at once,
 * initThirdParty replies from its completion callback, uploadLogs replies from its uploader
 * callback, and the setters send nothing on success.
 */
package com.ixriza.sdk.cocos.bridge;

import com.google.gson.JsonObject;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.api.FileUploaderCallback;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.entry.OneMTSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OneMTSDKCocosBridge {
    public static void cocos_getAppInfo(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Passes whatever getAppInfo returns straight to SDK2Cocos as the result, with no
            // conversion in this layer.
            IxriZaCocosBridge.SDK2Cocos(request, OneMTSDK.getAppInfo());
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_getSDKStatus(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaCocosBridge.SDK2Cocos(request, OneMTSDK.getSdkStatus());
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_init(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Does no SDK work here and only acknowledges the request with a null result.
            IxriZaCocosBridge.SDK2Cocos(request, null);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_initThirdPartySDKs(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            // The whole params object is handed to initThirdParty. The null-result reply is sent
            // only when initThirdParty invokes this callback, not when the bridge method returns.
            OneMTSDK.initThirdParty(IxriZaCore.getGameActivity(), params, () -> {
                IxriZaCocosBridge.SDK2Cocos(request, null);
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_offline(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Takes no params and sends no success reply; reline below follows the same pattern.
            OneMTSDK.gameOffline();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_online(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            // "playerInfo" is a JSON string nested inside params, so it is parsed separately into
            // a Gson JsonObject.
            JsonObject gamePlayer = GsonUtil.parseToJsonObject(params.optString("playerInfo"));
            // When the parse yields null, the method returns without calling gameOnline and
            // without reporting any error.
            if (gamePlayer == null) {
                return null;
            }

            String gameVersion = params.optString("gameVersion");
            // Each required field is read with get(...).getAsString(). A missing key makes get
            // return null, and the resulting NullPointerException goes to the error lambda, so
            // gameOnline is never called.
            String playId = gamePlayer.get("playerId").getAsString();
            String playName = gamePlayer.get("playerName").getAsString();
            String serverId = gamePlayer.get("serverId").getAsString();
            String vipLevel = gamePlayer.get("vipLevel").getAsString();
            String zoneId = gamePlayer.get("zoneId").getAsString();
            // String.valueOf keeps the extension as JSON text. For example, {"guild":3} becomes
            // the string {"guild":3}, a JSON string "abc" keeps its quotes, and a missing key
            // becomes the text null.
            String extension = String.valueOf(gamePlayer.get("extension"));
            // The argument order puts the name before the id, the reverse of the reads above.
            OneMTSDK.gameOnline(playName, playId, serverId, vipLevel, gameVersion, zoneId, extension);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reline(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            OneMTSDK.gameReline();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_setAppChannel(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            String channel = params.optString("channel");
            OneMTSDK.setGameChannel(channel);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_setAppLanguage(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            // The has check stops a missing language from being sent as optInt's default of 0.
            if (params.has("language")) {
                int language = params.optInt("language");
                OneMTSDK.setGameLanguage(language);
            }
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_setChinaVersion(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            // Without the has check, a missing key would call setChinaVersion(false); with it, no
            // call is made at all.
            if (params.has("isChinaVersion")) {
                boolean chinaVersion = params.optBoolean("isChinaVersion");
                OneMTSDK.setChinaVersion(chinaVersion);
            }
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_setGameReview(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            // Uses the same guard as setChinaVersion. A present but non-boolean value still passes
            // the check and reaches the SDK as false, because that is optBoolean's fallback.
            if (params.has("gameReview")) {
                boolean gameReview = params.optBoolean("gameReview");
                OneMTSDK.setGameReviewing(gameReview);
            }
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_setGpuInfo(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            String renderer = params.optString("renderer");
            String vendor = params.optString("vendor");
            String apiVersion = params.optString("apiVersion");
            // Keys pair with setters as follows: vendor goes to setGlVendor, renderer to
            // setGlRender, and apiVersion to setGlVersion. Absent keys are passed as empty
            // strings.
            CTKLibrary.getInstance().setGlVendor(vendor);
            CTKLibrary.getInstance().setGlRender(renderer);
            CTKLibrary.getInstance().setGlVersion(apiVersion);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_updateGamePlayer(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            String playerId = params.optString("playerId");
            String playerName = params.optString("playerName");
            String serverID = params.optString("serverId");
            String extension = params.optString("extension");
            String sysPhoto = params.optString("sysPhoto");

            // Arguments go in as name, id, server, photo, extension, which differs from the order
            // they are read in. Absent keys arrive as empty strings.
            OneMTSDK.updateGamePlayer(playerName, playerId, serverID, sysPhoto, extension);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });

    }

    public static void cocos_uploadLogs(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Reads no params; the uploader callback decides the reply. Both branches send the
            // same three keys, so the game always reads one shape.
            OneMTSDK.uploadLogs(new FileUploaderCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    // Capacity 3 at load factor 1 fits the three keys without resizing. On
                    // failure, url is empty and errorMsg carries the uploader's message.
                    Map<String, Object> map = new HashMap<>(3, 1);
                    map.put("isSuccess", false);
                    map.put("url", "");
                    map.put("errorMsg", errorMsg);
                    IxriZaCocosBridge.SDK2Cocos(request, map);
                }

                @Override
                public void onSuccess(String fileName, String fileUrl) {
                    // On success, fileName is dropped and only fileUrl is returned, with an empty
                    // errorMsg.
                    Map<String, Object> map = new HashMap<>(3, 1);
                    map.put("isSuccess", true);
                    map.put("url", fileUrl);
                    map.put("errorMsg", "");
                    IxriZaCocosBridge.SDK2Cocos(request, map);
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }
}
