package com.ixriza.sdk.core.serverconfig

/** Holds the server config; its defaults until the server's arrives. */
class ServerConfigManager private constructor() {

    var serverConfig: ServerConfig = ServerConfig()

    /** The settings before the server's arrive. */
    fun defaultServerConfig(): ServerConfig = ServerConfig()

    companion object {
        @JvmStatic
        val instance: ServerConfigManager by lazy { ServerConfigManager() }
    }
}
