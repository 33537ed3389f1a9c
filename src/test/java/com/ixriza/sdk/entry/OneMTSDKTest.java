/*
 * Checks SDK initialisation through the example GameActivity. A callback registered before any
 * initialisation does not run until activity setup has fully initialised the SDK. A callback
 * registered afterwards runs during registerSdkInnerInitCallback itself, so the list grows without
 * waiting. The test also checks that ServiceLocator finds module services from the route tables.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.core.CoreModuleService;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.longlink.LongLinkService;
import com.ixriza.sdk.service.provider.LongLinkProviderService;
import com.ixriza.sdk.user.facebook.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneMTSDKTest {

    @Test
    public void gameActivityInitialisesTheSdkThroughItsModules() {
        List<String> calls = new ArrayList<>();
        OneMTSDK.registerSdkInnerInitCallback(() -> calls.add("registered before"));
        // Before the activity exists, not even basic initialisation has happened, so the early
        // callback must not have run.
        assertFalse(OneMTSDK.isBasicallyInitialized());
        assertTrue(calls.isEmpty());

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // CoreModuleService, found through the ARouter tables, set the SDK up with the activity
        assertSame(activity, IxriZaCore.getGameActivity());
        assertEquals("google", IxriZaCore.getGameChannel());
        assertTrue(OneMTSDK.isFullyInitialized());
        assertEquals(Arrays.asList("registered before"), calls);
        OneMTSDK.registerSdkInnerInitCallback(() -> calls.add("registered after"));
        // The second callback was added during registration, after the first, with no looper idle.
        assertEquals(Arrays.asList("registered before", "registered after"), calls);

        // several modules provide IModuleService: getServices gives them all
        assertTrue(ServiceLocator.getServices(IModuleService.class).stream().anyMatch(m -> m instanceof CoreModuleService));
        // A single-service lookup for the long-link provider gives the LongLinkService
        // implementation.
        assertTrue(ServiceLocator.getService(LongLinkProviderService.class) instanceof LongLinkService);
    }
}
