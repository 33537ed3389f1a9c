/*
 * Static, process-wide tracker. register puts one connectivity broadcast receiver on the
 * application, and each broadcast reads the active network through CtkUtils. changed then passes
 * the connect or disconnect to a copy-on-write listener list. The last known state is reset on
 * each new registration, so the first broadcast after register always reaches the listeners.
 */
package com.ixriza.sdk.report.ctk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.ctk.network.NetworkStatusChangedListener;
import com.ixriza.ctk.network.NetworkType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the network while CTKLibrary is in the foreground: registered on the application, it
 * tells its listeners when the network comes (with its type) or goes.
 */
public final class ForegroundTracker {

    /**
     * Copy-on-write, so changed can iterate without a lock while listeners are added or removed.
     */
    private static final List<NetworkStatusChangedListener> listeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;
    /**
     * null means no state has been seen since register; a Boolean is used so that case can be told
     * apart.
     */
    private static Boolean connected;

    private ForegroundTracker() {
    }

    public static synchronized void register(Application application) {
        // A second register while a receiver is live is ignored, even when it comes from another
        // application.
        if (receiver != null) {
            return;
        }
        connected = null;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed(CtkUtils.activeNetwork(context));
            }
        };
        application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Once unregistered, a later register installs a new receiver and resets the known state.
     */
    public static synchronized void unregister(Application application) {
        if (receiver != null) {
            application.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void addListener(NetworkStatusChangedListener listener) {
        // Adding the same listener again keeps a single entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkStatusChangedListener listener) {
        listeners.remove(listener);
    }

    /** Only a change is told: the same state again is not. */
    private static void changed(NetworkInfo info) {
        boolean now = info != null && info.isConnected();
        synchronized (ForegroundTracker.class) {
            // Example: broadcasts reading connected, connected, disconnected tell listeners once
            // on connect and once on disconnect.
            if (connected != null && connected == now) {
                return;
            }
            connected = now;
        }
        // Listeners are called outside the lock, on the thread that delivered the broadcast.
        for (NetworkStatusChangedListener listener : listeners) {
            if (now) {
                listener.onNetworkConnected(NetworkType.of(info.getType()));
            } else {
                listener.onNetworkDisconnected();
            }
        }
    }
}
