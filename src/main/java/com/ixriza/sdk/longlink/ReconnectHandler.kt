/*
 * Serializes reconnect attempts on one background thread. submit drops a signal into a one-slot
 * queue; the worker loop takes it, picks the next host in round-robin order, sleeps for a delay
 * that grows with the number of full passes over the list, then hands that host to the callback.
 * start keeps only hosts with status 1 and launches the loop; stop clears the index, callback and
 * queue and lets the loop exit the next time it checks isRunning.
 */
package com.ixriza.sdk.longlink

import android.util.Log
import com.ixriza.sdk.component.util.DebugUtils
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.util.ThreadPool
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

class ReconnectHandler {

    companion object {
        private const val TAG = "LongLink"
        const val RETRY_INTERVAL = 10_000L//单次尝试间隔时间
        const val MAX_RETRY_LIMIT = 20
    }

    private val pool = ThreadPool.newSingleThreadExecutor("IxrizaLonglink")
    /**
     * With capacity one, a submit made while a request is still pending is rejected, so bursts
     * collapse into one attempt.
     */
    private val retryRequestQueue = LinkedBlockingQueue<ReconnectRequest>(1)
    private val hostList = CopyOnWriteArrayList<IpItem>()
    private val retryIndex = AtomicInteger(0)
    private var isRunning = false
    private var reconnectCallback: ((IpItem) -> Unit)? = null

    fun reset() = retryIndex.set(0)

    fun selectAvailableHost(): IpItem {
        val retryIndexValue = retryIndex.getAndIncrement()
        // The index has already advanced when this throws; the worker loop catches the exception
        // and logs it.
        if (hostList.isEmpty()) {
            throw IndexOutOfBoundsException()
        }
        val size = hostList.size
        val pos = retryIndexValue % size
        // floor modulo: a negative index after overflow still maps into the list
        val position = pos + (size and (((pos xor size) and (pos or -pos)) shr 31))
        // Counts completed passes: with 3 hosts and index 7, position is 1 and retryCount is 2, so
        // the delay is 10000 * 3 * 3 = 90000 ms.
        val retryCount = retryIndexValue / hostList.size//重试次数
        val item = hostList[position]
        val retryInterval = if (retryCount < MAX_RETRY_LIMIT) {
            (RETRY_INTERVAL * (retryCount + 1) * (retryCount + 1))
        } else {
            // From the 20th pass onward, the delay stays at this cap.
            RETRY_INTERVAL * 20 * 20 //4000s
        }
        item.retryInterval = retryInterval
        LogUtil.d("selectAvailableHost, retryCountVal:$retryIndexValue ip:${item.ip} retryInterval:${item.retryInterval}")
        return item
    }

    fun start(hostList: List<IpItem>, reconnectCallback: (IpItem) -> Unit) {
        this.hostList.clear()
        if (hostList.isNotEmpty()) {
            // Hosts whose status is anything other than 1 are dropped.
            val availableHostList = hostList.toMutableList().filter { it.status.toInt() == 1 }
            if (availableHostList.isNotEmpty()) {
                this.hostList.addAll(availableHostList)
            }
        }
        this.reconnectCallback = reconnectCallback
        isRunning = true
        // Each call to start queues another worker loop on the single-thread executor.
        pool.execute(runnable)
    }

    fun stop() {
        reset()
        reconnectCallback = null
        retryRequestQueue.clear()
        isRunning = false
    }

    fun submit(): Boolean {
        LogUtil.d(TAG, "提交重试请求:" + DebugUtils.stackTrace(3))
        return retryRequestQueue.offer(ReconnectRequest())
    }

    private val runnable: () -> Unit = {
        while (isRunning) {
            try {
                // Blocks until a request arrives; the request object only acts as a signal.
                retryRequestQueue.take()
                val item = selectAvailableHost()
                LogUtil.d(TAG, "延迟${item.retryInterval}ms")
                if (item.retryInterval > 0) {
                    Thread.sleep(item.retryInterval)
                }
                LogUtil.d(TAG, "延迟结束")
                // The callback is read after the sleep, so a stop during the delay suppresses this
                // attempt.
                reconnectCallback?.invoke(item)
            } catch (e: Exception) {
                LogUtil.d(TAG, Log.getStackTraceString(e))
            }
        }
    }
}
