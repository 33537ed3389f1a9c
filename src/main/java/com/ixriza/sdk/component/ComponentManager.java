package com.ixriza.sdk.component;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/** The SDK's shared components: one instance per class, made with its no-argument constructor on first request. */
public class ComponentManager {

    private static final ConcurrentHashMap<Class<?>, Object> COMPONENTS = new ConcurrentHashMap<>();

    /** The component of this class, or null when it can't be made. */
    @SuppressWarnings("unchecked")
    public static <T> T findComponent(Class<T> clazz) {
        Object component = COMPONENTS.get(clazz);
        if (component == null) {
            try {
                component = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                LogUtil.e("no component " + clazz.getName() + ": " + e);
                return null;
            }
            Object previous = COMPONENTS.putIfAbsent(clazz, component);
            if (previous != null) {
                component = previous;
            }
        }
        return (T) component;
    }
}
