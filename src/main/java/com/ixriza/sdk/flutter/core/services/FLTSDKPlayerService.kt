/*
 * Bridges player and account data from the native SDK to Flutter under the service name
 * "PlayerService". Flutter pulls values through the method names registered in init, and each
 * handler reads IxriZaCore or AccountProvider when it is called and returns the value as a string.
 * Pushes go the other way through notifyEvent. EventBus subscriptions forward login,
 * PushTokenEvent and language events. Player updates come either from the CompatibilityWith5131
 * subscription or from updateGamePlayer, depending on the isBefore5131 flag set in init.
 */
package com.ixriza.sdk.flutter.core.services

import android.content.Context
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.IxriZaLanguage
import com.ixriza.sdk.core.provider.AccountProvider
import com.ixriza.sdk.flutter.core.CompatibilityWith5131
import com.ixriza.sdk.flutter.core.FLTCommonResult
import com.ixriza.sdk.flutter.core.FLTSDKService
import com.ixriza.sdk.flutter.core.OMTSDKCore
import com.ixriza.sdk.flutter.core.Utils
import com.ixriza.sdk.user.facebook.LanguageChangedEvent
import com.ixriza.sdk.user.facebook.PushTokenEvent
import com.ixriza.sdk.user.facebook.UserLoginEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class FLTSDKPlayerService internal constructor(
    applicationContext: Context,
    sdkCore: OMTSDKCore
) : FLTSDKService(applicationContext, sdkCore) {
    private val tag = "FLTSDKPlayerService"
    override val serviceName: String = "PlayerService"
    /**
     * Set once in init from Utils.sdkVersionBefore("5.13.1"). It picks which of the two paths
     * sends "updateGamePlayer", so only one of them is ever active.
     */
    private var isBefore5131: Boolean

    init {
        // Keys are the method names Flutter calls. "getPlayerExtension" maps to getExtension, so
        // the channel name and the Kotlin name differ there.
        registerFlutterMethodCalls(
            "getPlayerInfo" to this::getPlayerInfo,
            "getGuid" to this::getGuid,
            "getName" to this::getName,
            "getServerId" to this::getServerId,
            "getVipLevel" to this::getVipLevel,
            "getPlayerExtension" to this::getExtension,
            "getLanguage" to this::getLanguage,
            "getUserId" to this::getUserId,
            "getSessionId" to this::getSessionId,
            "getUserInfo" to this::getUserInfo
        )
        // The @Subscribe methods below receive nothing until this registration. It is done in the
        // constructor, so each instance stays registered with the default bus.
        EventBus.getDefault().register(this)
        isBefore5131 = Utils.sdkVersionBefore("5.13.1")
        "sdkVersionBefore:${isBefore5131}"
        if (!isBefore5131) {
            // When the flag is false, each update from CompatibilityWith5131 is forwarded as
            // "updateGamePlayer". guid, name, extension and serverId come from the update, and the
            // rest is read from the SDK's current state.
            CompatibilityWith5131.INSTANCE.subscribe {
                notifyEvent(
                    "updateGamePlayer", hashMapOf(
                        "guid" to it.guid,
                        "name" to it.name,
                        "extension" to it.extension,
                        "vipLevel" to IxriZaCore.getGamePlayerVipLevel(),
                        "serverId" to it.serverId,
                        "language" to IxriZaCore.getGameLanguageStr(),
                        "userId" to AccountProvider.getUserId(),
                        "sessionId" to AccountProvider.getSessionId()
                    )
                )
            }
        }
    }

    /**
     * org.json drops a key whose put value is null. A missing field is therefore absent from this
     * JSON, while the single-field getters return "" for it.
     */
    suspend fun getPlayerInfo(arguments: Map<String, Any?>): FLTCommonResult<String> {
        val json = JSONObject()
        json.put("guid", IxriZaCore.getGamePlayerId())
        json.put("name", IxriZaCore.getGamePlayerName())
        json.put("serverId", IxriZaCore.getGameServerId())
        json.put("vipLevel", IxriZaCore.getGamePlayerVipLevel())
        json.put("extension", IxriZaCore.getGamePlayerExtension())
        json.put("language", IxriZaCore.getGameLanguageStr())

        return FLTCommonResult.stringData(json.toString())
    }

    /**
     * The getters from here to getLanguage ignore their arguments and turn a null SDK value into
     * "".
     */
    suspend fun getGuid(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGamePlayerId() ?: "")
    }

    suspend fun getName(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGamePlayerName() ?: "")
    }

    suspend fun getServerId(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGameServerId() ?: "")
    }

    suspend fun getVipLevel(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGamePlayerVipLevel() ?: "")
    }

    suspend fun getExtension(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGamePlayerExtension() ?: "")
    }

    suspend fun getLanguage(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGameLanguageStr() ?: "")
    }

    /**
     * The account getters pass AccountProvider's value through with no null fallback.
     */
    suspend fun getUserId(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(AccountProvider.getUserId())
    }

    suspend fun getSessionId(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(AccountProvider.getSessionId())
    }

    suspend fun getUserInfo(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(AccountProvider.getAccountInfo())
    }

    /**
     * Sends IxriZaCore's current language string under "lang", using the same event name as
     * onLanguageChanged.
     */
    private fun setAppLanguage() {
        val arguments = mapOf(
            "lang" to IxriZaCore.getGameLanguageStr()
        )
        notifyEvent("setAppLanguage", arguments)
    }

    /**
     * ThreadMode.MAIN makes EventBus call these handlers on the main thread, whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userLogin(event: UserLoginEvent) {
        val parameters = hashMapOf<String, Any?>()
        parameters["userId"] = event.userId
        parameters["sessionId"] = event.sessionId
        notifyEvent("userLogin", parameters)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gameOnline(event: PushTokenEvent) {
        val parameters = hashMapOf<String, Any?>()
        parameters["guid"] = event.guid
        parameters["name"] = event.name
        parameters["extension"] = IxriZaCore.getGamePlayerExtension()
        parameters["vipLevel"] = event.vipLevel
        parameters["serverId"] = event.serverId
        parameters["language"] = IxriZaCore.getGameLanguageStr()
        parameters["userId"] = AccountProvider.getUserId()
        parameters["sessionId"] = AccountProvider.getSessionId()
        notifyEvent("gameOnline", parameters)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageChanged(event: LanguageChangedEvent) {
        val arguments = mapOf(
            "lang" to IxriZaLanguage.getLanguageByIndex(event.languageIndex).lang
        )
        notifyEvent("setAppLanguage", arguments)
    }

    /**
     * Sends the player update on the isBefore5131 path and returns at once otherwise. The language
     * argument is not used, because language is read from IxriZaCore.
     */
    fun updateGamePlayer(
        name: String, guid: String, serverId: String, language: String, extension: String
    ) {
        if (!isBefore5131) return
        val parameters = hashMapOf<String, Any?>()
        parameters["guid"] = guid
        parameters["name"] = name
        parameters["extension"] = extension
        parameters["vipLevel"] = IxriZaCore.getGamePlayerVipLevel()
        parameters["serverId"] = serverId
        parameters["language"] = IxriZaCore.getGameLanguageStr()
        parameters["userId"] = AccountProvider.getUserId()
        parameters["sessionId"] = AccountProvider.getSessionId()
        notifyEvent("updateGamePlayer", parameters)
    }
}
