package com.ixriza.sdk.flutter;

import static org.junit.Assert.assertEquals;

import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The event feature (bind reward) and the user-center service from the example game's start, with
 * the test playing Dart and Unity. Out of the suite (pom) while the event files wait on the staging
 * list for IxriZaAccount.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterEventsTest {

    @Test
    public void bindRewardStatusComesFromDartToUnity() throws Exception {
        // a game that asks before the engine's event plugin registers its service gets no answer yet
        OneMTSDKUnityBridge.callNative("Event", "queryBindRewardStatus", "{}");
        FlutterPagesTest pages = new FlutterPagesTest();
        pages.start(Collections.singletonMap("EventService.queryBindRewardStatus", 1));
        List<JSONObject> unity = new ArrayList<>();
        UnityPlayer.setMessageReceiver((gameObject, method, message) -> {
            try {
                unity.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        OneMTSDKUnityBridge.callNative("Event", "queryBindRewardStatus", "{}");
        assertEquals(1, unity.size());
        assertEquals(4000, unity.get(0).getInt("code"));
        assertEquals(1, unity.get(0).getJSONObject("data").getInt("status"));
        // Dart's later update reaches the same caller; a status that is no number does not
        pages.callNative("EventService.bindRewardStatusUpdated", Collections.singletonMap("status", 2));
        pages.callNative("EventService.bindRewardStatusUpdated", Collections.singletonMap("status", "2"));
        assertEquals(2, unity.size());
        assertEquals(2, unity.get(1).getJSONObject("data").getInt("status"));

        // the redeem page opens on Dart's side with the zone
        OneMTSDKUnityBridge.callNative("Event", "showRedeemCodeView", "{\"zoneId\":\"7\"}");
        assertEquals("EventService.showRedeemCodeView", pages.toDart.get(pages.toDart.size() - 1).method);
        assertEquals(Collections.singletonMap("zoneId", "7"), pages.toDart.get(pages.toDart.size() - 1).arguments);

        // the user-center service answers without an activity too
        assertEquals(0, ((Map<?, ?>) pages.callNative("UserCenterService.showUserCenter", null)).get("code"));
    }
}
