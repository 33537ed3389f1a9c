/*
 * Supplies the Firebase Cloud Messaging channel to the push framework as one lazily built
 * instance. It reports the channel name, checks for Google Play services and blocks to fetch the
 * registration token. init should run first, because fetchToken skips the request while senderId
 * is empty. init and applyConsent both write the same auto-init flag, so whichever runs last wins.
 */
package com.ixriza.sdk.push.firebase

import android.text.TextUtils
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.core.cmp.ICmpHandler
import com.ixriza.sdk.core.util.GoogleServiceUtil
import com.ixriza.sdk.push.base.BasePush

class FireBasePush private constructor() : BasePush(), ICmpHandler {

    //FCM SenderID
    private var senderId:String? = null

    companion object {
        @JvmStatic
        val instance: FireBasePush by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FireBasePush() }
    }

    fun init(senderId: String?, enable: Boolean) {
        Firebase.messaging.isAutoInitEnabled = enable
        this.senderId = senderId
    }

    override fun getPushChannel(): String {
        return "google"
    }

    override fun isAvailable(): Boolean {
        return GoogleServiceUtil.isGooglePlayServicesAvailable()
    }

    override fun fetchToken(): String {
        var token = ""
        // With a null or empty sender id no request is made and "" is returned.
        if (!TextUtils.isEmpty(senderId)) {
            try {
                val task = FirebaseMessaging.getInstance().token
                // Tasks.await blocks until the task completes and fails on the main thread, so
                // callers need a worker thread; any failure is logged and leaves token as "".
                token = Tasks.await(task)
            } catch (e: Exception) {
                IxriZaLogger.logInfo(
                    "common",
                    "pushTokenFailed",
                    mapOf("stackTrace" to Log.getStackTraceString(e))
                )
            }
        }
        return token;
    }

    override fun applyConsent(hasConsent: Boolean) {
        Firebase.messaging.isAutoInitEnabled = hasConsent
    }
}
