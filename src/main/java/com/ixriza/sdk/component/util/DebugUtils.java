package com.ixriza.sdk.component.util;

/** Call stacks for logs. */
public final class DebugUtils {

    private DebugUtils() {
    }

    /** The calling code's stack, depth frames from the caller of this method up, one per line. */
    public static String stackTrace(int depth) {
        return frames(new Throwable().getStackTrace(), 2, depth);
    }

    /**
     * The stack of the call that reached owner's code, depth frames up from owner's innermost
     * frame, one per line (from the caller when no frame is owner's).
     */
    public static String stackTrace(Object owner, int depth) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String name = owner == null ? null : owner.getClass().getName();
        int start = 2;
        for (int i = 1; name != null && i < stack.length; i++) {
            if (stack[i].getClassName().equals(name) || stack[i].getClassName().startsWith(name + "$")) {
                start = i;
                break;
            }
        }
        return frames(stack, start, depth);
    }

    private static String frames(StackTraceElement[] stack, int start, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < stack.length && i < start + depth; i++) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(stack[i]);
        }
        return sb.toString();
    }
}
