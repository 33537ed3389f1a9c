package com.ixriza.sdk.longlink

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixriza.sdk.core.util.NetWorkUtil

/**
 * Registered by [LongLinkManager] while it runs, for connectivity and Wi-Fi changes: when the
 * network is back, the link reconnects (nothing happens while it is still connected).
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (NetWorkUtil.isConnected()) {
            LongLinkManager.instance.attemptReconnect()
        }
    }
}
