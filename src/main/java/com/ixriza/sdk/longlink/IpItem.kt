/*
 * Holds one long-link endpoint plus its per-task retry state. Equality and hashing use only ip and
 * port, so two items with different retry fields still match in sets and maps.
 */
package com.ixriza.sdk.longlink

class IpItem {
    var ip: String? = null
    var port = 0
    var retryCount: Int = 0 //单次任务已重试次数
    var status: Byte = 1 //ip状态: 1-可用, 其他不可用
    /**
     * Transient keeps this field out of Gson serialization; ReconnectHandler sets it on each host
     * selection.
     */
    @Transient
    var retryInterval: Long = 0//重试间隔

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other?.javaClass != IpItem::class.java) {
            return false
        }

        other as IpItem

        return ip == other.ip && port == other.port
    }

    override fun hashCode(): Int {
        return (ip?.hashCode() ?: 0) * 31 + port
    }

    fun reset() {
        retryCount = 0
    }

    fun increaseRetryCount(): Int {
        return ++retryCount
    }
}
