package com.ixriza.sdk.core;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.core.config.SDKConfig;

/**
 * A module of the SDK, found through its @Route path. ARouter calls init(Context) when it first
 * creates the module; OneMTSDK then calls initModule from the game's activity.
 */
public interface IModuleService extends IProvider {

    void initModule(Activity activity, SDKConfig sdkConfig);
}
