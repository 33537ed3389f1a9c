package com.unity3d.player;

/**
 * Stand-in for Unity's UnityPlayer (the Unity engine is not served). Of it the SDK calls
 * UnitySendMessage, which hands a message to a script's method on a game object; here it goes to
 * whoever plays Unity (the example or a test), set with setMessageReceiver.
 */
public class UnityPlayer {

    /** What Unity's scripts receive: the game object, its method and the message. */
    public interface MessageReceiver {
        void onMessage(String gameObject, String methodName, String message);
    }

    private static volatile MessageReceiver receiver;

    public static void setMessageReceiver(MessageReceiver messageReceiver) {
        receiver = messageReceiver;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        MessageReceiver r = receiver;
        if (r != null) {
            r.onMessage(gameObject, methodName, message);
        }
    }
}
