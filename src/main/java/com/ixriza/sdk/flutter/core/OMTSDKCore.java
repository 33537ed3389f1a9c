package com.ixriza.sdk.flutter.core;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.flutter.core.services.FLTSDKAppService;
import com.ixriza.sdk.flutter.core.services.FLTSDKEventReportService;
import com.ixriza.sdk.flutter.core.services.FLTSDKPlayerService;
import com.ixriza.sdk.flutter.core.services.FLTSDKUserCenterService;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function2;

/**
 * The native side of the SDK's Flutter pages: the services Dart calls by name, the channels to
 * Dart and the activity the pages are shown in. A call's method is "Service.method" (e.g.
 * "AppService.getAppId"); an event a service sends to Dart is named the same way.
 */
public final class OMTSDKCore {

    public static final Companion Companion = new Companion();

    private final Context applicationContext;
    private final Map<String, FLTSDKService> services = new LinkedHashMap<>();
    private final ArrayList<SafeMethodChannel> methodChannel = new ArrayList<>();
    private WeakReference<Activity> activity = new WeakReference<>(null);

    private OMTSDKCore(Context applicationContext) {
        this.applicationContext = applicationContext;
        registerService(FLTSDKAppService::new);
        registerService(FLTSDKPlayerService::new);
        registerService(FLTSDKEventReportService::new);
        registerService(FLTSDKUserCenterService::new);
    }

    public static final class Companion extends SingletonHolder<OMTSDKCore, Context> {
        private Companion() {
            super(context -> new OMTSDKCore(context.getApplicationContext()));
        }
    }

    public static OMTSDKCore getInstance(Context context) {
        return Companion.getInstance(context);
    }

    /** Creates the service and keeps it under its name; a later one of the same name replaces it. */
    public synchronized FLTSDKService registerService(Function2<? super Context, ? super OMTSDKCore, ? extends FLTSDKService> creator) {
        FLTSDKService service = creator.invoke(applicationContext, this);
        services.put(service.getServiceName(), service);
        return service;
    }

    public synchronized FLTSDKService getService(String name) {
        return services.get(name);
    }

    public Activity getActivity() {
        return activity.get();
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public ArrayList<SafeMethodChannel> getMethodChannel() {
        return methodChannel;
    }

    /** A Dart call: to the service and method it names; an unknown one is answered notImplemented. */
    public void onMethodCall(String method, Map<String, Object> arguments, SafeResult result) {
        int dot = method.indexOf('.');
        FLTSDKService service = dot < 0 ? null : getService(method.substring(0, dot));
        if (service == null || !service.onMethodCall(method.substring(dot + 1), arguments, result)) {
            LogUtil.w("OMTSDKCore", "not implemented: " + method);
            result.notImplemented();
        }
    }

    /**
     * Native to Dart: the service's event goes on every channel, the reply comes from the first;
     * with no channel (no engine running) the reply is notImplemented.
     */
    public void notifyEvent(String serviceName, String event, Map<String, ?> arguments, MethodChannel.Result result) {
        ArrayList<SafeMethodChannel> channels;
        synchronized (methodChannel) {
            channels = new ArrayList<>(methodChannel);
        }
        if (channels.isEmpty()) {
            if (result != null) {
                result.notImplemented();
            }
            return;
        }
        for (int i = 0; i < channels.size(); i++) {
            channels.get(i).invokeMethod(serviceName + "." + event, arguments, i == 0 ? result : null);
        }
    }

    /** The Flutter pages' settings: the "flutterCfg" entry of the SDK config file, as JSON text. */
    public String flutterCfgValue() {
        try (InputStream in = applicationContext.getAssets().open(SDKConfigManager.CONFIG_FILE);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            Object cfg = new JSONObject(scanner.hasNext() ? scanner.next() : "{}").opt("flutterCfg");
            return cfg == null ? null : cfg.toString();
        } catch (Exception e) {
            LogUtil.w("OMTSDKCore", "flutterCfg: " + e.getMessage());
            return null;
        }
    }
}
