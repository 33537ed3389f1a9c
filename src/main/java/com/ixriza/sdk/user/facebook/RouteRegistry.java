/*
 * Keeps process-wide static routing tables: route group classes and route metadata keyed by
 * string, provider instances keyed by class, provider metadata, and interceptor classes keyed by
 * integer priority along with interceptor instances. Every caller shares these mutable
 * collections, and clearAll empties them together.
 */
package com.ixriza.sdk.user.facebook;

import com.alibaba.android.arouter.base.UniqueKeyTreeMap;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteRegistry {
    public static Map<String, Class<? extends IRouteGroup>> routeGroups = new HashMap();
    public static Map<String, RouteMeta> routes = new HashMap();
    public static Map<Class, IProvider> providers = new HashMap();
    public static Map<String, RouteMeta> providersIndex__SINGLETON__ = new HashMap();
    /**
     * The format string reports an interceptor priority that is already in use.
     */
    public static Map<Integer, Class<? extends IInterceptor>> interceptorsIndex = new UniqueKeyTreeMap("More than one interceptors use same priority [%s]");
    public static List<IInterceptor> interceptors = new ArrayList();

    /**
     * After this, every lookup misses until the tables are filled again.
     */
    public static void clearAll() {
        routes.clear();
        routeGroups.clear();
        providers.clear();
        providersIndex__SINGLETON__.clear();
        interceptors.clear();
        interceptorsIndex.clear();
    }
}
