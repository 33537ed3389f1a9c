package com.ixriza.sdk.core.util;

import java.lang.reflect.Method;

/**
 * Calls into optional libraries that may be missing from the app. The lookup and the call throw as
 * java.lang.reflect does (ClassNotFoundException, NoSuchMethodException, ...). Null parameter
 * types mean a method without parameters.
 */
public final class Reflection {

    private Reflection() {
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes,
                                            Object... args) throws Exception {
        Method method = Class.forName(className).getMethod(methodName, types(parameterTypes));
        return method.invoke(null, args);
    }

    public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] parameterTypes,
                                              Object... args) throws Exception {
        Method method = target.getClass().getMethod(methodName, types(parameterTypes));
        return method.invoke(target, args);
    }

    private static Class<?>[] types(Class<?>[] parameterTypes) {
        return parameterTypes == null ? new Class<?>[0] : parameterTypes;
    }
}
