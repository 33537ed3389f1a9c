package com.ixriza.sdk.report.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.report.adjust.AdjustReportInstance;
import com.ixriza.sdk.report.ctk.CtkReportInstance;

/**
 * The data platforms the config switches on, set up and registered with the report hub: CTK
 * (section ctkReport, in the SDK's HTTP environment, reporting to the "report" URL host) and
 * Adjust (section adjust, its events from adjustReport).
 */
@Route(path = "/omt_sdk_report/init")
public class ReportModuleService implements IModuleService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        if (config.ctkReport != null) {
            CTKLibrary ctk = CTKLibrary.getInstance();
            OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();
            if (environment == OneMTSDKHttpEnvironment.DEBUG) {
                ctk.setDebugEnvironment();
            } else if (environment == OneMTSDKHttpEnvironment.BETA) {
                ctk.setBetaEnvironment();
            } else {
                ctk.setReleaseEnvironment();
            }
            ctk.setDebug(environment != OneMTSDKHttpEnvironment.RELEASE);
            ctk.setChinaVersion(IxriZaCore.getChinaVersion());
            ctk.setSdkVersion(IxriZaCore.getSdkVersion());
            ctk.setAppVersion(IxriZaCore.getAppVersion());
            // once per application: each call registers CTK's lifecycle callbacks again
            if (ctk.getApplication() != activity.getApplication()) {
                ctk.initCTK(activity.getApplication(), config.ctkReport.appId, config.ctkReport.appKey,
                        IxriZaCore.getGameChannel());
            }
            ReportManager.getInstance().registerReportInstance(CtkReportInstance.getInstance());
        }
        if (config.adjust != null && !TextUtils.isEmpty(config.adjust.appToken)) {
            AdjustReportInstance.getInstance().init(activity, config.adjustReport, config.adjust);
            ReportManager.getInstance().registerReportInstance(AdjustReportInstance.getInstance());
        }
    }
}
