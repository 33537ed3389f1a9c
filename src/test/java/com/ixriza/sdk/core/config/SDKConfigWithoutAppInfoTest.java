/*
 * Installs the SDK on the test application with a config file that has no app info, and checks
 * that setup carries on. Hosts are still read, the app id stays null, and an error log mentioning
 * NullPointerException is written. The after-method restores the static config file name, which
 * later tests share.
 */
package com.ixriza.sdk.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKConfigWithoutAppInfoTest {

    @After
    public void restoreConfigFile() {
        SDKConfigManager.configFile = SDKConfigManager.CONFIG_FILE;
    }

    @Test
    public void startGoesOnWithoutAppTokenAndLogsUmengFailure() {
        SDKConfigManager.configFile = "no-appinfo-config.json";
        // Cleared together with the log buffer, so neither an earlier token nor earlier log lines
        // can make the checks pass.
        IxriZaCore.setGameAppToken(null, null);
        ShadowLog.clear();

        IxriZaApplication.installOneMTSDK(RuntimeEnvironment.getApplication());

        SDKConfig config = SDKConfigManager.getSDKConfig();
        assertNotNull(config.urlHosts);
        assertNull(config.appInfo);
        assertNull(IxriZaCore.getGameAppId());
        assertEquals("5.17.0", IxriZaCore.getSdkVersion());
        boolean umengFailureLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // One error-level entry mentioning NullPointerException is enough, since the flag is
            // OR-ed across all entries.
            umengFailureLogged |= item.type == Log.ERROR && item.msg.contains("NullPointerException");
        }
        assertTrue(umengFailureLogged);
    }
}
