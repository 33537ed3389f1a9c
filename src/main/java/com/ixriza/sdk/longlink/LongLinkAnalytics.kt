/*
 * Each public method builds a small field map and passes it to writeEventToES, which adds the
 * "longlink_" prefix. Result events encode success as status 1 and failure as -1, and a null error
 * message is sent as an empty string, so every map holds non-null values except ip in the connect
 * event.
 */
package com.ixriza.sdk.longlink

import com.ixriza.sdk.component.logger.IxriZaLogger

/**
 * Sends long-link lifecycle events to IxriZaLogger under the "common" category.
 */
internal object LongLinkAnalytics {

    private const val START = "start"
    private const val STOP = "stop"
    private const val CONNECT = "connect"
    private const val CONNECT_RESULT = "connect_result"
    private const val CONNECT_LOST = "connect_lost"
    private const val DISCONNECT = "disconnect"
    private const val DISCONNECT_RESULT = "disconnect_result"
    private const val RECONNECT = "reconnect"
    private const val SUBS_RESULT = "subs_result"

    private fun writeEventToES(event: String, map: Map<String, Any?>) {
        // For example, the CONNECT constant produces the event name "longlink_connect"; the last
        // argument is always null here.
        IxriZaLogger.logInfo("common", "longlink_$event", map, null)
    }

    fun logStart() = writeEventToES(START, mapOf())

    fun logStop() = writeEventToES(STOP, mapOf())

    /**
     * Captures the host's state when a connection attempt begins, including how many retries it
     * has already used.
     */
    fun logConnect(ipItem: IpItem) {
        val data = mapOf<String, Any?>(
            "ip" to ipItem.ip,
            "port" to ipItem.port,
            "status" to ipItem.status,
            "retryCount" to ipItem.retryCount
        )
        writeEventToES(CONNECT, data)
    }

    /**
     * logConnectResult(false, null) writes status -1 with errMsg "".
     */
    fun logConnectResult(isSuccess: Boolean, errMsg: String? = "") {
        val status = if (isSuccess) 1 else -1
        writeEventToES(CONNECT_RESULT, mapOf("status" to status, "errMsg" to (errMsg ?: "")))
    }

    fun logConnectionLost(errMsg: String? = "") {
        writeEventToES(CONNECT_LOST, mapOf("errMsg" to (errMsg ?: "")))
    }

    fun logDisConnect(reason: String) {
        writeEventToES(DISCONNECT, mapOf("reason" to reason))
    }

    fun logDisConnectResult(isSuccess: Boolean, errMsg: String? = "") {
        val status = if (isSuccess) 1 else -1
        writeEventToES(DISCONNECT_RESULT, mapOf("status" to status, "errMsg" to (errMsg ?: "")))
    }

    fun logReconnect() = writeEventToES(RECONNECT, mapOf())

    fun logSubscribeResult(isSuccess: Boolean, errMsg: String? = "") {
        val status = if (isSuccess) 1 else -1
        writeEventToES(SUBS_RESULT, mapOf("status" to status, "errMsg" to (errMsg ?: "")))
    }
}
