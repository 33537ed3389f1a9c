/*
 * Checks that core module setup refuses a config whose app info has an id but no key when no game
 * app token was set beforehand.
 */
package com.ixriza.sdk.core;

import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.ixriza.sdk.core.config.SDKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreModuleServiceTest {

    @Test
    public void configWithoutAppKeyIsRefusedWhenNoTokenIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears any token left from earlier, so the config is the only possible source of a key.
        IxriZaCore.setGameAppToken(null, null);
        SDKConfig config = new SDKConfig();
        config.appInfo = new SDKConfig.AppInfoConfig();
        config.appInfo.appId = "10001";

        assertThrows(IllegalArgumentException.class, () -> new CoreModuleService().initModule(activity, config));
    }
}
