/*
 * Sends personal info read and update requests through IxriZaHttp and caches each successful raw
 * JSON response in shared preferences under the user id parsed from it. Both methods build the
 * request body from the caller's map and report the outcome through the supplied callback after
 * the cache write.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.component.util.SharedPrefUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory
import com.ixriza.sdk.user.base.http.UserHttpResultSubscriber
import com.ixriza.sdk.user.base.model.IxriZaPersonalInfo
import kotlin.Unit as UnitValue

internal object PersonalInfoApiManager {

    private val SP_NAME = StringFog.decrypt("")

    // Caches the raw personal info JSON keyed by user id
    private val sharedPrefUtil: SharedPrefUtil by lazy {
        // Created on first access, which happens in onSuccess, so IxriZaCore's application context
        // must be available by the first successful response.
        SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME)
    }

    /**
     * The callback gets true with the raw JSON on success, or false with null on failure; the
     * error is not passed on.
     */
    fun asyncPersonalInfo(
        activity: Activity,
        requestData: Map<String, Any?>,
        function: (Boolean, String?) -> UnitValue
    ) {
        IxriZaHttp.execute(activity, {
            UserBaseApiServiceFactory.getUserBaseApiService()
                .getPersonalInfo(SdkRequestBodyFactory.createRequestBodyForUC(requestData))
        }, object : UserHttpResultSubscriber() {
            override fun onFailed(e: Throwable?) {
                super.onFailed(e)
                function.invoke(false, null)
            }

            override fun onSuccess(result: String?) {
                val personalInfo = GsonUtil.fromJsonStr(result, IxriZaPersonalInfo::class.java)
                // The raw string is stored rather than the parsed object, and a later success for
                // the same user id replaces it.
                sharedPrefUtil.putString(personalInfo.userid, result)
                function.invoke(true, result)
            }
        })
    }

    /**
     * Unlike asyncPersonalInfo, the callback gets the parsed object on success and the Throwable
     * on failure.
     */
    fun setPersonalInfo(
        activity: Activity,
        requestData: Map<String, Any?>,
        function: (Boolean, IxriZaPersonalInfo?, Throwable?) -> UnitValue
    ) {
        IxriZaHttp.execute(activity, {
            UserBaseApiServiceFactory.getUserBaseApiService()
                .setPersonalInfo(SdkRequestBodyFactory.createRequestBodyForUC(requestData))
        }, object : UserHttpResultSubscriber() {
            override fun onFailed(e: Throwable?) {
                super.onFailed(e)
                function.invoke(false, null, e)
            }

            override fun onSuccess(result: String?) {
                val ixriZaPersonalInfo = GsonUtil.fromJsonStr(result, IxriZaPersonalInfo::class.java)
                sharedPrefUtil.putString(ixriZaPersonalInfo.userid, result)
                function.invoke(true, ixriZaPersonalInfo, null)
            }
        })
    }
}
