package com.ixriza.example;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.IxriZaReport;
import com.ixriza.sdk.stub.ReportBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game under Robolectric (GameApplication is the application, see
 * robolectric.properties), opens its activity, which initialises the SDK, and prints what the
 * SDK's start and init set up.
 * Run: mvn -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println(activity.status.getText());
        System.out.println("environment: " + IxriZaCore.getHttpEnvironment());
        System.out.println("SDK version: " + IxriZaCore.getSdkVersion() + " (" + IxriZaCore.getSdkPublishDate() + ")");
        System.out.println("app id: " + IxriZaCore.getGameAppId());
        SDKConfig config = SDKConfigManager.getSDKConfig();
        System.out.println("channel: " + (IxriZaCore.getGameChannel() != null ? IxriZaCore.getGameChannel()
                : config.appInfo.channel + " (config; the SDK's init sets it)"));
        System.out.println("locale: " + IxriZaCore.getSystemLocale());

        // Reporting: one event through IxriZaReport; the CTK backend stand-in shows what it received.
        IxriZaReport.logEvent("example_event", java.util.Collections.singletonMap("level", "1"));
        try {
            // sent on a background thread
            for (int i = 0; i < 100 && ReportBackend.current().batches().isEmpty(); i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("report backend received: " + ReportBackend.current().batches());
    }
}
