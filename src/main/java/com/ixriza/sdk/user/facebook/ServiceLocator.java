package com.ixriza.sdk.user.facebook;

import android.app.Application;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds the SDK's services (@Route classes) through ARouter.
 *
 * The route tables are the classes arouter-compiler generates for this module
 * (AROUTER_MODULE_NAME in the build). ARouter finds such tables by scanning the APK's dex files,
 * which not every runtime has (Robolectric has none), so init registers this module's groups with
 * ARouter itself, and getService looks the service type up in this module's provider index.
 */
public final class ServiceLocator {

    private static final String ROUTES = "com.alibaba.android.arouter.routes.ARouter$$";
    private static final String MODULE = "ixrizasdk";

    /** Route path to route, of every group of this module. */
    private static Map<String, RouteMeta> routes;

    private ServiceLocator() {
    }

    /** Starts ARouter and registers this module's route groups with it; later calls do nothing. */
    public static synchronized void init(Application application) {
        if (routes != null) {
            return;
        }
        ARouter.init(application);
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        ((IRouteRoot) table("Root$$" + MODULE)).loadInto(groups);
        Map<String, RouteMeta> all = new TreeMap<>();
        for (Class<? extends IRouteGroup> groupClass : groups.values()) {
            IRouteGroup group = (IRouteGroup) newInstance(groupClass);
            ARouter.getInstance().addRouteGroup(group);
            group.loadInto(all);
        }
        routes = all;
    }

    /**
     * The service registered for the given type, created (and init'ed) by ARouter on first use;
     * null when no route provides that type or ServiceLocator was not initialised.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        if (routes == null) {
            return null;
        }
        Map<String, RouteMeta> providers = new HashMap<>();
        ((IProviderGroup) table("Providers$$" + MODULE)).loadInto(providers);
        RouteMeta meta = providers.get(service.getName());
        if (meta == null) {
            return null;
        }
        return (T) ARouter.getInstance().build(meta.getPath()).navigation();
    }

    /** Every provider route whose class implements the given type, in path order. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getServices(Class<T> type) {
        List<T> services = new ArrayList<>();
        if (routes == null) {
            return services;
        }
        for (RouteMeta meta : routes.values()) {
            if (meta.getType() == RouteType.PROVIDER && type.isAssignableFrom(meta.getDestination())) {
                services.add((T) ARouter.getInstance().build(meta.getPath()).navigation());
            }
        }
        return services;
    }

    private static Object table(String name) {
        try {
            return newInstance(Class.forName(ROUTES + name));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("ARouter table missing: " + name, e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
