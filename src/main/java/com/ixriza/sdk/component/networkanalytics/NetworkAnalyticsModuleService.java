/*
 * Starts network tracing once the server config has arrived. initModule subscribes this service to
 * EventBus and passes the app id and key to NetTraceInit. The main-thread handler for
 * ServerConfigLoadedEvent then starts the ping loop if the config enables tracing.
 */
package com.ixriza.sdk.component.networkanalytics;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.user.facebook.ServerConfigLoadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/omt_sdk_network_analytics/init")
public class NetworkAnalyticsModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        String cfgAppId = "";
        String cfgAppKey = "";
        // The guard stops EventBus from rejecting a second registration when initModule runs
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (config != null && config.appInfo != null) {
            cfgAppId = config.appInfo.appId;
            cfgAppKey = config.appInfo.appKey;
        }
        NetTraceInit.init(cfgAppId, cfgAppKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServerConfigLoadedEvent event) {
        if (ServerConfigManager.getInstance().getServerConfig().isNetTraceEnable()) {
            LogUtil.d("request ServerConfig, start network trace");
            NetTraceManager.getInstance().startPing();
            // Unregisters only after starting, so a later config event cannot start a second loop.
            // While tracing is disabled, the service stays subscribed and checks again on the next
            // event.
            EventBus.getDefault().unregister(this);
        }
    }

}
