/*
 * Keeps one MQTT connection to a push server and routes incoming notices to handlers registered
 * per action. start stores the context, registers a network-change receiver, fetches the host list
 * through IpFetcher if it is empty, and connects. After the first successful connect it subscribes
 * to the two per-app topics and starts ReconnectHandler with the host list. A lost connection or
 * failed connect goes through attemptReconnect to ReconnectHandler, whose callback sets
 * currentHost and calls connect again. stop clears hasStarted, so later connect and connectionLost
 * calls return early.
 */
package com.ixriza.sdk.longlink

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import com.google.protobuf.LongLink
import com.ixriza.sdk.component.util.EncryptUtil
import com.ixriza.sdk.component.util.JsonUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.provider.AccountProvider
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.identifier.IxriZaIdentifier
import com.ixriza.sdk.user.facebook.PushTokenEvent
import java.util.concurrent.CopyOnWriteArraySet
import java.util.regex.Pattern
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LongLinkManager private constructor() {
    /**
     * Set only by start and cleared only by stop; while false, connect and connectionLost return
     * at once.
     */
    private var hasStarted = false

    @Volatile
    internal var isConnecting = false

    private var context: Context? = null
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    private var mqttAndroidClient: MqttAndroidClient? = null

    private val reconnectHandler: ReconnectHandler by lazy {
        ReconnectHandler()
    }

    /**
     * Filled from IpFetcher in tryInit only when empty; stop resets the entries but does not
     * remove them.
     */
    private var hostList: MutableList<IpItem> = mutableListOf()
    /**
     * Host that connect builds the server URI from, set by selectAvailableHost or by the reconnect
     * callback in start.
     */
    internal var currentHost: IpItem? = null

    /**
     * Both names are built from the app id once, when the singleton is created.
     */
    private val topicList: List<String> =
        listOf("${IxriZaCore.getGameAppId()}_notification_single", "${IxriZaCore.getGameAppId()}_notification_all")

    /**
     * Keyed by action string; a lambda can only be removed by passing the same lambda reference
     * that was registered.
     */
    private val actionHandlers: MutableMap<String, CopyOnWriteArraySet<(String, Map<String, Any>) -> Unit>> =
        mutableMapOf()

    /**
     * Player id used for the last connect; online compares the incoming guid against it.
     */
    private var playerId: String? = IxriZaCore.getGamePlayerId()

    init {
        // Lets online receive PushTokenEvent; nothing in this class unregisters it.
        EventBus.getDefault().register(this)
    }

    /**
     * 切换账号时，需要关闭连接，重新建立
     */
    @Suppress("SameParameterValue")
    private fun changePlayer(connectionCallback: (isSuccess: Boolean) -> Unit) {
        // Does nothing when not connected. Disconnect success and failure both call connect with
        // the same callback, which rereads the player id and so builds a new client id.
        if (mqttAndroidClient?.isConnected == true) {
            LongLinkAnalytics.logDisConnect("changePlayer")
            mqttAndroidClient?.disconnect(null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    LongLinkAnalytics.logDisConnectResult(true)
                    connect(context, connectionCallback = connectionCallback)
                    LogUtil.d("LongLinkManager disconnect onSuccess, reason: changePlayer")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    LongLinkAnalytics.logDisConnectResult(isSuccess = false, exception?.message)
                    connect(context, connectionCallback = connectionCallback)
                    LogUtil.d("LongLinkManager onFailure:" + Log.getStackTraceString(exception))
                }
            })
        }
    }

    /**
     * Returns silently unless started, not already connecting, not connected and with hosts known.
     * A non-null ipItem only skips host selection; the URI still comes from currentHost, which the
     * reconnect callback in start sets first.
     */
    internal fun connect(
        context: Context?,
        ipItem: IpItem? = null,
        connectionCallback: (isSuccess: Boolean) -> Unit
    ) {
        LogUtil.d("LongLinkManager", "connect isStarted:$hasStarted isConnecting:$isConnecting")
        if (!hasStarted) {
            return
        }
        if (isConnecting) {
            return
        }
        if (mqttAndroidClient?.isConnected == true) {
            return
        }
        if (hostList.isEmpty()) {
            return
        }
        if (ipItem == null) {
            // If no host has status 1, returns without calling connectionCallback.
            selectAvailableHost() ?: return
        }
        currentHost?.let { LongLinkAnalytics.logConnect(it) }
        playerId = IxriZaCore.getGamePlayerId()
        // The client id changes with the player, which forces a new client at the check below.
        val clientId = "${IxriZaCore.getGameAppId()}_$playerId"
        val deviceId = IxriZaIdentifier.getInstance(context).sdId
        val sdkVersion = IxriZaCore.getSdkVersion()
        val gameAppId = IxriZaCore.getGameAppId()
        val userId = AccountProvider.getUserId()
        // For device "d", SDK "1.0", app "a" and user "u" this gives "d_1.0_a_u"; the password is
        // the MD5 of the username with a fixed suffix.
        val username = "${deviceId}_${sdkVersion}_${gameAppId}_${userId}"
        val password: String = EncryptUtil.md5("${username}<mqtt-password-salt>")
        val serverUri =
            if (Uri.parse("${currentHost?.ip}:${currentHost?.port}")?.scheme?.startsWith("tcp") == true) {
                "${currentHost?.ip}:${currentHost?.port}"
            } else {
                "tcp://${currentHost?.ip}:${currentHost?.port}"
            }
        // A client is reused only if both its server URI and client id match; otherwise a new one
        // gets a fresh MqttCallback.
        if (mqttAndroidClient == null || !TextUtils.equals(mqttAndroidClient?.serverURI, serverUri) ||
            !TextUtils.equals(mqttAndroidClient?.clientId, clientId)) {
            mqttAndroidClient = MqttAndroidClient(context, serverUri, clientId)
            mqttAndroidClient?.setCallback(MqttCallback())
        }
        // Paho's own reconnect is off, so retries are driven by ReconnectHandler. With clean
        // session off, the broker keeps session state for the same client id. Timeout is 60 s,
        // keep-alive 30 s.
        val options = MqttConnectOptions().apply {
            isAutomaticReconnect = false
            isCleanSession = false
            connectionTimeout = 60
            keepAliveInterval = 30
            this.userName = username
            this.password = password.toCharArray()
        }
        try {
            isConnecting = true
            mqttAndroidClient?.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    LongLinkAnalytics.logConnectResult(isSuccess = true)
                    LogUtil.d("LongLinkManager", "connect onSuccess")
                    // isConnecting is still true while the callback runs.
                    connectionCallback(true)
                    reconnectHandler.reset()
                    isConnecting = false
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    LongLinkAnalytics.logConnectResult(isSuccess = false, exception?.message)
                    isConnecting = false
                    LogUtil.d("LongLinkManager onFailure:" + Log.getStackTraceString(exception))
                    // Reason code 32100 does not schedule a reconnect; any other code, or a
                    // missing token or exception, does.
                    if (asyncActionToken?.exception?.reasonCode?.toShort() != 32100.toShort()) {
                        attemptReconnect()
                    }
                }
            })
        } catch (e: Exception) {
            // A synchronous throw only clears the flag; neither callback nor a reconnect follows.
            isConnecting = false
            LogUtil.d("LongLinkManager", Log.getStackTraceString(e))
        }
    }

    private fun doSubscribe(topicList: List<String>) {
        // As connect: Paho throws when its service no longer knows the client (a service bound anew).
        try {
            // Every topic is subscribed at QoS 0, and both results are ignored.
            mqttAndroidClient?.subscribe(
                topicList.toTypedArray(),
                IntArray(size = topicList.size) { 0 },
                null,
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    }
                })
        } catch (e: Exception) {
            LogUtil.d("LongLinkManager", Log.getStackTraceString(e))
        }
    }

    private fun resetHostStatus() {
        hostList.forEach {
            it.reset()
        }
    }

    /**
     * Takes the first host with status 1 in list order; a null result also clears currentHost.
     */
    private fun selectAvailableHost(): IpItem? {
        val availableHost = hostList.find {
            it.status == 1.toByte()
        }
        currentHost = availableHost
        return availableHost
    }

    /**
     * The receiver is registered once. function runs only after a successful connect, or at once
     * if already connected; if connect returns early, it never runs.
     */
    private fun tryInit(context: Context, function: () -> Unit) {
        if (networkChangeReceiver == null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            networkChangeReceiver = NetworkChangeReceiver()
            context.registerReceiver(networkChangeReceiver, intentFilter)
        }
        if (mqttAndroidClient?.isConnected != true) {
            if (hostList.isEmpty()) {
                IpFetcher.fetchIpList {
                    // If the fetch yields nothing, connect returns at its empty-list check.
                    hostList.addAll(it)
                    connect(context) {
                        if (it) {
                            function()
                        }
                    }
                }
            } else {
                connect(context) {
                    if (it) {
                        function()
                    }
                }
            }
        } else {
            function()
        }
    }

    inner class MqttCallback : MqttCallbackExtended {
        override fun connectComplete(reconnect: Boolean, serverURI: String?) {
            LogUtil.d("LongLinkManager connectComplete(reconnect: $reconnect, serverURI: $serverURI)")
        }

        /**
         * After stop, this callback is detached and hasStarted is false, so a loss does not
         * trigger a reconnect.
         */
        override fun connectionLost(cause: Throwable?) {
            LongLinkAnalytics.logConnectionLost(cause?.message)
            LogUtil.d("LongLinkManager", "isStarted: $hasStarted connectionLost:${cause?.message}")
            if (!hasStarted) {
                return
            }
            attemptReconnect()
        }

        override fun messageArrived(topic: String?, message: MqttMessage?) {
            try {
                message?.payload?.let {
                    // Any parse or handler exception is caught here, so one throwing handler stops
                    // the rest of the handlers for that message.
                    val notice = LongLink.Notice.parseFrom(it)
                    //res://action=persist_err&data=xxxx
                    val custom = notice.custom
                    val paramsString = parseActionParams(custom)
                    LogUtil.d("LongLinkManager messageArrived:$topic custom:${notice.custom}")
                    if (paramsString.action.isNotEmpty()) {
                        val handlers = actionHandlers[paramsString.action]
                        // A null topic is passed to handlers as an empty string.
                        handlers?.forEach { it(topic ?: "", paramsString.data) }
                    }
                }
            } catch (e: Exception) {
                LogUtil.e("LongLinkManager", "parse from proto failed:$e")
            }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
            LogUtil.d("LongLinkManager deliveryComplete")
        }
    }

    fun parseActionParams(custom: String): ActionParams {
        try {
            val matcher =
                Pattern.compile("res://action=(\\S+)&data=(\\{[\\S\\s]*\\})\\S*").matcher(custom)
            if (matcher.matches()) {
                val action = matcher.group(1) ?: ""
                //匹配JSON
                val dataString = matcher.group(2)
                return ActionParams(action, JsonUtil.jsonToMap(dataString))
            }
        } catch (e: Exception) {
            LogUtil.d("LongLinkManager", "parseActionParams failed:$e")
        }
        return ActionParams("", emptyMap())
    }

    /**
     * Creates the set on first use; adding the same lambda twice keeps one entry.
     */
    fun registerActionHandler(action: String, handler: (String, Map<String, Any>) -> Unit) {
        if (actionHandlers[action] == null) {
            actionHandlers[action] = CopyOnWriteArraySet()
        }
        actionHandlers[action]?.add(handler)
    }

    /**
     * The same handler is added to each listed action.
     */
    fun registerActionHandlers(actions: List<String>, handler: (String, Map<String, Any>) -> Unit) {
        actions.forEach {
            if (actionHandlers[it] == null) {
                actionHandlers[it] = CopyOnWriteArraySet()
            }
            actionHandlers[it]?.add(handler)
        }
    }

    /**
     * Removing the last handler leaves an empty set in the map.
     */
    fun unRegisterActionHandler(action: String, handler: (String, Map<String, Any>) -> Unit) {
        actionHandlers[action]?.remove(handler)
    }

    fun unRegisterActionHandlers(actions: List<String>, handler: (String, Map<String, Any>) -> Unit) {
        actions.forEach {
            actionHandlers[it]?.remove(handler)
        }
    }

    /**
     * Only the first call acts until stop. The context is kept for reconnects and for
     * unregistering the receiver.
     */
    fun start(context: Context) {
        if (hasStarted) {
            return
        }
        hasStarted = true
        this.context = context
        LongLinkAnalytics.logStart()
        tryInit(context) {
            doSubscribe(topicList)
            // Each retry hands back a host, which becomes currentHost before connect runs.
            reconnectHandler.start(hostList) { ipItem ->
                currentHost = ipItem
                LongLinkAnalytics.logReconnect()
                connect(context, ipItem) {}
            }
        }
    }

    /**
     * hasStarted is cleared first so connect and connectionLost stop acting, and the callback is
     * detached before disconnect. A throw in any step skips the steps after it.
     */
    fun stop() {
        try {
            LogUtil.d("LongLinkManager", "stop longlink service")
            LongLinkAnalytics.logStop()
            hasStarted = false
            reconnectHandler.stop()
            resetHostStatus()
            mqttAndroidClient?.setCallback(null)
            mqttAndroidClient?.disconnect()
            mqttAndroidClient = null
            context?.unregisterReceiver(networkChangeReceiver)
            networkChangeReceiver = null
        } catch (e: Exception) {
            LogUtil.d(Log.getStackTraceString(e))
        }
    }

    /**
     * Runs on the main thread. The same guid as the current player is ignored; otherwise
     * changePlayer reconnects and resubscribes on success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun online(onlineEvent: PushTokenEvent) {
        //检测账号是否变化
        if (TextUtils.equals(onlineEvent.guid, playerId)) {
            return
        }
        changePlayer {
            if (it && topicList.isNotEmpty()) {
                doSubscribe(topicList)
            }
        }
    }

    /**
     * ReconnectHandler is reset when the device reports network. A retry is submitted only if the
     * client is not connected and a context is stored.
     */
    internal fun attemptReconnect() {
        LogUtil.d("LongLinkManager", "reconnect")
        LogUtil.d("LongLinkManager", "NetWorkUtil.isConnected:${NetWorkUtil.isConnected()}")
        LogUtil.d("LongLinkManager", "mqttAndroidClient?.isConnected:${mqttAndroidClient?.isConnected}")
        if (NetWorkUtil.isConnected()) {
            reconnectHandler.reset()
        }
        if (mqttAndroidClient?.isConnected == true) {
            return
        }
        if (context == null) {
            return
        }
        reconnectHandler.submit()
    }

    companion object {
        /**
         * Created once, under synchronization; the first access registers the instance with
         * EventBus.
         */
        val instance: LongLinkManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LongLinkManager()
        }
    }
}
