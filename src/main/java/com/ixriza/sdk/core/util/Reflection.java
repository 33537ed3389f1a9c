package com.ixriza.sdk.core.util;

import java.lang.reflect.Method;

/**
 * Calls public methods of classes that may not be packaged (optional plugins, Firebase). A
 * missing class or method, or what the method throws, comes out as the exception.
 */
public class Reflection {

    /** parameterTypes null: a method without parameters. */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes,
                                            Object... args) throws Exception {
        Method method = Class.forName(className).getMethod(methodName, types(parameterTypes));
        return method.invoke(null, args);
    }

    /** parameterTypes null: a method without parameters. */
    public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] parameterTypes,
                                              Object... args) throws Exception {
        Method method = target.getClass().getMethod(methodName, types(parameterTypes));
        return method.invoke(target, args);
    }

    private static Class<?>[] types(Class<?>[] parameterTypes) {
        return parameterTypes == null ? new Class<?>[0] : parameterTypes;
    }
}
