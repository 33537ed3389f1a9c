package com.cocos.lib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos engine's script bridge (com.cocos.lib.JsbBridgeWrapper), which can't be
 * had here. It carries script events both ways by event name: the native side listens with
 * addScriptEventListener and answers with dispatchEventToScript; whoever plays the script (the
 * example or a test) sends with dispatchEventToNative and listens with addNativeEventListener.
 */
public final class JsbBridgeWrapper {

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper INSTANCE = new JsbBridgeWrapper();

    private final Map<String, List<OnScriptEventListener>> nativeListeners = new ConcurrentHashMap<>();
    private final Map<String, List<OnScriptEventListener>> scriptListeners = new ConcurrentHashMap<>();

    public static JsbBridgeWrapper getInstance() {
        return INSTANCE;
    }

    /** Native side: listens for an event that the script sends. */
    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        nativeListeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Native side: sends an event to the script. */
    public void dispatchEventToScript(String eventName, String arg) {
        deliver(scriptListeners, eventName, arg);
    }

    /** Script side: listens for an event that the native side sends. */
    public void addNativeEventListener(String eventName, OnScriptEventListener listener) {
        scriptListeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Script side: sends an event to the native side. */
    public void dispatchEventToNative(String eventName, String arg) {
        deliver(nativeListeners, eventName, arg);
    }

    private static void deliver(Map<String, List<OnScriptEventListener>> listeners, String eventName, String arg) {
        List<OnScriptEventListener> list = listeners.get(eventName);
        if (list != null) {
            for (OnScriptEventListener listener : list) {
                listener.onScriptEvent(arg);
            }
        }
    }
}
