package com.ixriza.sdk.social;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.preload.v2.SonicEngineV2;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.social.http.SocialApi;

/**
 * The web pages' module: at the SDK's init it asks the support backend for the page templates to
 * preload (a list of page URL, bundle file, version, background colour) and builds the preload
 * engine with them and the FAQ (support) and community page hosts; without them the pages use
 * their bundled templates.
 */
@Route(path = "/omt_sdk_social/init")
public class SocialModuleService implements IModuleService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        SocialApi.post("gameSupport", "preloadConfig", null, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String result) {
                buildEngine(result);
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                buildEngine(null);
            }
        });
    }

    private static void buildEngine(String preloadConfig) {
        new SonicEngineV2.Builder()
                .setSupportUrl(SdkHttpUrlManager.getBaseUrl("faqH5"))
                .setSocialUrl(SdkHttpUrlManager.getBaseUrl("communityH5"))
                .enablePreload(true)
                .setPreloadConfig(preloadConfig)
                .build();
    }
}
