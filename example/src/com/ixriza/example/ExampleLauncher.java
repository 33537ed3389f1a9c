package com.ixriza.example;

import com.ixriza.sdk.MainLooperAwait;
import com.ixriza.sdk.component.networkanalytics.http.NetTraceProto.NetTracePing;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.stub.ConfigBackend;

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
        // Server config: the backend stand-in serves one with the network trace on, pinging this machine.
        ConfigBackend.setServerConfig("{\"netTraceEnable\":true,\"netIpList\":[\"127.0.0.1\"],\"netPingCount\":3}");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println(activity.status.getText());
        System.out.println("environment: " + IxriZaCore.getHttpEnvironment());
        System.out.println("SDK version: " + IxriZaCore.getSdkVersion() + " (" + IxriZaCore.getSdkPublishDate() + ")");
        System.out.println("app id: " + IxriZaCore.getGameAppId());
        SDKConfig config = SDKConfigManager.getSDKConfig();
        System.out.println("channel: " + (IxriZaCore.getGameChannel() != null ? IxriZaCore.getGameChannel()
                : config.appInfo.channel + " (config; the SDK's init sets it)"));
        System.out.println("locale: " + IxriZaCore.getSystemLocale());
        // Server config and network trace: the first ping result uploaded to the stand-in.
        try {
            MainLooperAwait.await(() -> !ConfigBackend.reports().isEmpty());
        } catch (AssertionError e) {
            // nothing uploaded in time: printed below
        }
        System.out.println("server config arrived (net trace on): " + ServerConfigManager.getInstance().getServerConfig().isNetTraceEnable());
        if (ConfigBackend.reports().isEmpty()) {
            System.out.println("first ping uploaded: none");
        } else {
            NetTracePing ping = ConfigBackend.reports().get(0).getPings(0);
            System.out.println("first ping uploaded: " + ping.getServerIp() + ", loss " + ping.getLoss() + ", min/avg/max "
                    + ping.getMinDuration() + "/" + ping.getAvgDuration() + "/" + ping.getMaxDuration() + " ms");
        }
    }
}
