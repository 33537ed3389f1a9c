/*
 * Answers Cocos script queries about the device and runs a few platform actions, calling
 * OMTToolKit or IxriZaAppReviews with the IxriZaCore game activity and replying through SDK2Cocos
 * with the original request. Scalar answers are strings: flags become "true" or "false", and
 * numbers take their toString form. getDeviceInfo returns fifteen readings in one string map, and
 * showAppReview returns a map holding a boolean and an int. Some replies come from callbacks, and
 * openAppStore and disableScreenBrightnessMonitor reply only on error. Each error handler sends
 * just the exception message through SDK2CocosBridgeError, with no error code.
 */
package com.ixriza.sdk.cocos.bridge;

import com.ixriza.sdk.callback.reviews.IReviewCompleteListener;
import com.ixriza.sdk.component.toolkit.OMTToolKit;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaAppReviews;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IxriZaToolCocosBridge {

    //region isNotchScreen
    public static void cocos_isNotchScreen(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Sends the text "true" or "false" rather than a boolean, so script must compare
            // strings.
            IxriZaCocosBridge.SDK2Cocos(request, OMTToolKit.isNotchScreen(IxriZaCore.getGameActivity()) ? "true" : "false");
            return null;
        }, (e) -> {
            // Only the message is passed here, not the request, so this error is not tied to the
            // call that failed.
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region getStatusBarHeight
    public static void cocos_getStatusBarHeight(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // The int height is sent as its decimal string, so 72 becomes "72"; the unit is
            // whatever OMTToolKit returns.
            IxriZaCocosBridge.SDK2Cocos(request, Integer.toString(OMTToolKit.getStatusBarHeight(IxriZaCore.getGameActivity())));
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region openAppStore
    public static void cocos_openAppStore(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // optString yields an empty string when params lack a url key, so goToGooglePlay is
            // still called, with "", rather than failing here.
            String url = IxriZaCocosBridge.getRequestParams(request).optString("url");
            // No result is sent to script on success; a reply comes only through the error handler
            // if something throws.
            OMTToolKit.goToGooglePlay(IxriZaCore.getGameActivity(), url);
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region openExternalApp
    public static void cocos_openExternalApp(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            String url = IxriZaCocosBridge.getRequestParams(request).optString("url");
            // The reply waits for this callback, which maps the boolean outcome to "true" or
            // "false" for the same request.
            OMTToolKit.openExternalApp(IxriZaCore.getGameActivity(), url, (result) -> {
                String resultString = result ? "true" : "false";
                IxriZaCocosBridge.SDK2Cocos(request, resultString);
            });
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region useMemoryForApp
    public static void cocos_getUsedMemoryForApp(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Used memory arrives through the callback as an int and is sent as its decimal
            // string; the unit is set by OMTToolKit.
            OMTToolKit.useMemoryForApp(IxriZaCore.getGameActivity(), (usedMemory) -> {
                String memory = Integer.toString(usedMemory);
                IxriZaCocosBridge.SDK2Cocos(request, memory);
            });
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }

    /**
     * Builds the whole map inside the useMemoryForApp callback, so the reply waits for that
     * callback and every other reading is taken when it fires, not when the request arrives.
     */
    public static void cocos_getDeviceInfo(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            OMTToolKit.useMemoryForApp(IxriZaCore.getGameActivity(), (usedMemory) -> {
                // All fifteen values are strings, so numbers and flags reach script as text, just
                // as in the single-value methods.
                Map<String, String> deviceInfoMap = new HashMap<>();
                String usedMemoryForApp = Integer.toString(usedMemory);
                String carrier = OMTToolKit.getCarrier(IxriZaCore.getGameActivity());
                String carrierName = OMTToolKit.getCarrierName(IxriZaCore.getGameActivity());
                String platform = "android";
                String osVersion = OMTToolKit.getOsVersion();
                String deviceModel = OMTToolKit.getDeviceModel();
                String deviceLanguage = OMTToolKit.getDeviceLanguage();
                // Double.toString switches to exponent form from 10^7 up, so 12000000.0 is sent as
                // "1.2E7" while 1536.0 stays "1536.0"; script parsing must accept both.
                String availableMemory = Double.toString(OMTToolKit.getAvailableMemory(IxriZaCore.getGameActivity()));
                String usedMemoryStr = Double.toString(OMTToolKit.getUsedMemory(IxriZaCore.getGameActivity()));
                String totalMemory = Double.toString(OMTToolKit.getTotalMemory(IxriZaCore.getGameActivity()));
                String totalDiskSpace = Double.toString(OMTToolKit.getTotalDiskSpace(IxriZaCore.getGameActivity()));
                String availableDiskSpace = Double.toString(OMTToolKit.getAvailableDiskSpace(IxriZaCore.getGameActivity()));
                // Flags reuse the same "true"/"false" text as the standalone isNotchScreen and
                // isEmulator replies.
                String isNotchScreen = OMTToolKit.isNotchScreen(IxriZaCore.getGameActivity()) ? "true" : "false";
                String isEmulator = OMTToolKit.isEmulator(IxriZaCore.getGameActivity()) ? "true" : "false";
                String statusBarHeight = Integer.toString(OMTToolKit.getStatusBarHeight(IxriZaCore.getGameActivity()));
                deviceInfoMap.put("carrier", carrier);
                deviceInfoMap.put("carrierName", carrierName);
                deviceInfoMap.put("platform", platform);
                deviceInfoMap.put("osVersion", osVersion);
                deviceInfoMap.put("deviceModel", deviceModel);
                deviceInfoMap.put("deviceLanguage", deviceLanguage);
                deviceInfoMap.put("availableMemory", availableMemory);
                deviceInfoMap.put("usedMemory", usedMemoryStr);
                // usedMemoryForApp is the int from the callback, separate from usedMemory, which
                // is the double from getUsedMemory.
                deviceInfoMap.put("usedMemoryForApp", usedMemoryForApp);
                deviceInfoMap.put("totalMemory", totalMemory);
                deviceInfoMap.put("totalDiskSpace", totalDiskSpace);
                deviceInfoMap.put("availableDiskSpace", availableDiskSpace);
                deviceInfoMap.put("isNotchScreen", isNotchScreen);
                deviceInfoMap.put("isEmulator", isEmulator);
                deviceInfoMap.put("statusBarHeight", statusBarHeight);
                IxriZaCocosBridge.SDK2Cocos(request, deviceInfoMap);
            });
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion


    //region totalMemory
    public static void cocos_getTotalMemory(JSONObject request) {
        // This and the next four memory and disk methods share one shape: read a double, convert
        // it with Double.toString (exponent form from 10^7 up), and reply directly, with no
        // callback.
        ExtensionsKt.tryCatch(() -> {
            double total = OMTToolKit.getTotalMemory(IxriZaCore.getGameActivity());
            String totalStr = Double.toString(total);
            IxriZaCocosBridge.SDK2Cocos(request, totalStr);
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region usedMemory
    public static void cocos_getUsedMemory(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            double total = OMTToolKit.getUsedMemory(IxriZaCore.getGameActivity());
            String totalStr = Double.toString(total);
            IxriZaCocosBridge.SDK2Cocos(request, totalStr);
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region availableMemory
    public static void cocos_getAvailableMemory(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            double total = OMTToolKit.getAvailableMemory(IxriZaCore.getGameActivity());

            String totalStr = Double.toString(total);
            IxriZaCocosBridge.SDK2Cocos(request, totalStr);
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region totalDiskSpace
    public static void cocos_getTotalDiskSpace(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            double total = OMTToolKit.getTotalDiskSpace(IxriZaCore.getGameActivity());

            String totalStr = Double.toString(total);
            IxriZaCocosBridge.SDK2Cocos(request, totalStr);
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region availableDiskSpace
    public static void cocos_getAvailableDiskSpace(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            double total = OMTToolKit.getAvailableDiskSpace(IxriZaCore.getGameActivity());

            String totalStr = Double.toString(total);
            IxriZaCocosBridge.SDK2Cocos(request, totalStr);
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region enableScreenBrightnessMonitor
    public static void cocos_enableScreenBrightnessMonitor(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Starts the screenshot monitor; the reply is a screenshot path sent to the original
            // request from the callback, not a brightness value and not a direct result of this
            // call.
            OMTToolKit.enableScreenshotMonitor(IxriZaCore.getGameActivity(), (screenshotPath) -> {
                IxriZaCocosBridge.SDK2Cocos(request, screenshotPath);
            });
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region disableScreenBrightnessMonitor
    public static void cocos_disableScreenBrightnessMonitor(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Stops the screenshot monitor and sends nothing back on success.
            OMTToolKit.disableScreenshotMonitor();
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region isEmulator
    public static void cocos_isEmulator(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Same string-flag reply as isNotchScreen.
            IxriZaCocosBridge.SDK2Cocos(request, OMTToolKit.isEmulator(IxriZaCore.getGameActivity()) ? "true" : "false");
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion


    //region carrier
    public static void cocos_carrier(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // The carrier string is forwarded as OMTToolKit returns it, with no conversion.
            IxriZaCocosBridge.SDK2Cocos(request, OMTToolKit.getCarrier(IxriZaCore.getGameActivity()) );
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region carrierName
    public static void cocos_carrierName(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaCocosBridge.SDK2Cocos(request, OMTToolKit.getCarrierName(IxriZaCore.getGameActivity()));
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion


    //region platform
    public static void cocos_platform(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // The platform is a fixed string, matching the platform entry in getDeviceInfo.
            IxriZaCocosBridge.SDK2Cocos(request, "android");
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region osVersion
    public static void cocos_osVersion(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // The OS version, model and language methods pass OMTToolKit's strings through
            // unchanged.
            IxriZaCocosBridge.SDK2Cocos(request, OMTToolKit.getOsVersion());
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region deviceModel
    public static void cocos_deviceModel(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaCocosBridge.SDK2Cocos(request, OMTToolKit.getDeviceModel());
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region deviceLanguage
    public static void cocos_deviceLanguage(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaCocosBridge.SDK2Cocos(request, OMTToolKit.getDeviceLanguage());
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion

    //region showAppReview
    public static void cocos_showAppReview(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // The reply waits for the review listener; both outcomes send the same two-key map, so
            // script checks isSuccess and reads code.
            IxriZaAppReviews.showAppReview(IxriZaCore.getGameActivity(), new IReviewCompleteListener() {
                @Override
                public void onSuccess() {
                    // A capacity of 2 with load factor 1.0 holds both entries without a resize;
                    // code 0 marks success.
                    HashMap<String, Object> hashMap = new HashMap<>(2, 1.0F);
                    hashMap.put("isSuccess", true);
                    hashMap.put("code", 0);
                    IxriZaCocosBridge.SDK2Cocos(request, hashMap);
                }

                @Override
                public void onFailure(int code) {
                    HashMap<String, Object> hashMap = new HashMap<>(2, 1.0F);
                    hashMap.put("isSuccess", false);
                    // The failure code comes from the listener unchanged, and the values stay
                    // typed as a boolean and an int rather than strings as elsewhere in this
                    // class.
                    hashMap.put("code", code);
                    IxriZaCocosBridge.SDK2Cocos(request, hashMap);
                }
            });
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
    //endregion
}
