package com.ixriza.sdk.callback.social;

/** Receives the number of unread messages (customer service replies, community news). */
public interface OnUnreadMessageListener {
    void onUnreadMessage(int unreadMessageCount);
}
