/*
 * Gives Adjust an app token and turns on Share reporting but sets no event tokens, then starts the
 * game so its init reads this config. A direct share report on the Adjust instance must throw an
 * IllegalArgumentException whose message names the "report.adjust" section, while
 * IxriZaReport.reportShare must return normally. The config is edited before the game starts so
 * the setup sees these values.
 */
package com.ixriza.sdk.report.adjust;

import static org.junit.Assert.assertThrows;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.IxriZaReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustReportTest {

    @Test
    public void adjustWithoutEventTokensThrowsOnReportsWhileTheHubGoesOn() {
        SDKConfig config = SDKConfigManager.getSDKConfig();
        config.adjust = new SDKConfig.AdjustConfig();
        config.adjust.appToken = "abcdefghijkl";
        config.adjustReport = new SDKConfig.AdjustReportConfig();
        config.adjustReport.eventStatus = new SDKConfig.AdjustReportConfig.EventStatusConfig();
        config.adjustReport.eventStatus.Share = true;
        Robolectric.buildActivity(GameActivity.class).setup();

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> AdjustReportInstance.getInstance().reportShare());
        org.junit.Assert.assertTrue(e.getMessage().contains("report.adjust"));
        // the hub logs the platform's failure and returns
        IxriZaReport.reportShare();
    }
}
