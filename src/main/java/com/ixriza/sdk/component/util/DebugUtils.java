package com.ixriza.sdk.component.util;

/** The calling code's stack, for logs. */
public final class DebugUtils {

    private DebugUtils() {
    }

    /**
     * The current thread's stack as text: up to {@code depth} frames, from the code that calls
     * this method outwards, one per line.
     */
    public static String stackTrace(int depth) {
        StringBuilder text = new StringBuilder();
        int written = 0;
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (written == depth) {
                break;
            }
            if (frame.getClassName().equals(DebugUtils.class.getName())) {
                continue;
            }
            text.append(written == 0 ? "" : "\n").append(frame);
            written++;
        }
        return text.toString();
    }

    /** As {@link #stackTrace(int)}, headed by the object that asks (its class and identity). */
    public static String stackTrace(Object caller, int depth) {
        String who = caller == null ? "null"
                : caller.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(caller));
        return who + "\n" + stackTrace(depth);
    }
}
