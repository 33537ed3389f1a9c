package com.ixriza.example;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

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

        // Accounts: a visitor login through IxriZaAccount (backend stand-in), then the account
        com.ixriza.sdk.MainLooperAwait.await(OneMTSDK::isFullyInitialized);
        AtomicReference<String> login = new AtomicReference<>();
        IxriZaAccount.visitorLogin(activity, new OnUserApiCallbackListener() {
            @Override
            public void onSuccess(IxriZaUserInfo userInfo) {
                login.set("visitor login: " + userInfo);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                login.set("visitor login failed: " + errorCode + " " + errorMsg);
            }
        });
        com.ixriza.sdk.MainLooperAwait.await(() -> login.get() != null);
        System.out.println(login.get());
        System.out.println("account: " + IxriZaAccount.getUserInfo() + ", bound: " + IxriZaAccount.isAccountBound());
    }
}
