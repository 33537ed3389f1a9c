/*
 * Two connectivity callbacks; a connection also tells its NetworkType.
 */
package com.ixriza.ctk.network;

public interface NetworkStatusChangedListener {

    void onNetworkConnected(NetworkType type);

    void onNetworkDisconnected();
}
