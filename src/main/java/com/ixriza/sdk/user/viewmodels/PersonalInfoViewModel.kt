/*
 * Loads and updates the signed-in user's personal info, and forwards screen events to
 * UserEventReportManager. getPersonalInfo serves the JSON cached under the user id unless a
 * refresh is forced, and publishes it on ixriZaPersonalInfoLiveData. Each submit method checks its
 * required text, builds a parameter map and passes it to sendPersonalInfo. sendPersonalInfo posts
 * every outcome on updateResult; on success it also rewrites the cache, republishes the info and
 * posts a PersonalInfoUpdatedEvent on the default EventBus.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.ixriza.sdk.component.util.SharedPrefUtil
import com.ixriza.sdk.component.util.tryCatch
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.core.util.encrypt
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.PersonalInfoApiManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.IxriZaPersonalInfo
import com.ixriza.sdk.user.base.util.NoStickyLiveData
import com.ixriza.sdk.user.facebook.PersonalInfoUpdatedEvent

import org.greenrobot.eventbus.EventBus

class PersonalInfoViewModel : BaseUCViewModel() {

    // Name of the preferences file that caches personal info per user id
    private val prefName = StringFog.decrypt("")

    /**
     * Holds the latest personal info, or null after a failed load or request, so observers must
     * handle null.
     */
    val ixriZaPersonalInfoLiveData: MutableLiveData<IxriZaPersonalInfo> by lazy {
        NoStickyLiveData<IxriZaPersonalInfo>()
    }

    /**
     * With forceUpdateFromServer false and a non-empty cached string, no network call is made.
     * Otherwise the server is asked and the cache is refreshed on success. An exception in the
     * steps run here, such as a cache parse failure, makes the second block post null.
     */
    fun getPersonalInfo(activity: Activity, forceUpdateFromServer: Boolean) {
        tryCatch({
            val userId = AccountManager.getInstance().getUserId()
            // The empty default sends a missing entry, and a null helper, to the server branch.
            val sharedData = sharedPrefUtil?.getString(userId, "")

            if (!TextUtils.isEmpty(sharedData) && !forceUpdateFromServer) {
                val info = GsonUtil.fromJsonStr(sharedData, IxriZaPersonalInfo::class.java)
                ixriZaPersonalInfoLiveData.postValue(info)
            } else {
                val paramMap = HashMap<String, String>()
                paramMap[StringFog.decrypt("")] = userId
                // The callback keeps the userId read above, so the response is cached under the
                // user who asked for it.
                PersonalInfoApiManager.asyncPersonalInfo(activity, paramMap) { success: Boolean, responseStr: String? ->
                    if (success && responseStr != null) {
                        // The raw response text is stored, so a later cached read parses this same
                        // string.
                        sharedPrefUtil?.putString(userId, responseStr)
                        val info =
                            GsonUtil.fromJsonStr(responseStr, IxriZaPersonalInfo::class.java)
                        ixriZaPersonalInfoLiveData.postValue(info)
                    } else {
                        ixriZaPersonalInfoLiveData.postValue(null)
                    }
                }
            }
        }, {
            ixriZaPersonalInfoLiveData.postValue(null)
        })

    }

    /**
     * Built on first use, so IxriZaCore must have a game activity by the first cache read or
     * write.
     */
    private val sharedPrefUtil: SharedPrefUtil? by lazy {
        SharedPrefUtil(IxriZaCore.getGameActivity(), prefName)
    }

    /**
     * Each Triple holds success, the returned info and the error. Submit methods post false, null,
     * null when a required field is empty, and then make no request.
     */
    val updateResult by lazy {
        NoStickyLiveData<Triple<Boolean, IxriZaPersonalInfo?, Throwable?>>()
    }

    fun reportFillPerInfo(
        errorCode: String, personalInfoType: String,
        gUserGmail: String? = "",
        GUserId: String? = "",
        uploadGmail: Boolean = true,
        realName: String = ""
    ) {
        UserEventReportManager.getInstance().reportFillPerInfo(
            errorCode, personalInfoType, gUserGmail,
            GUserId,
            uploadGmail,
            realName
        )
    }

    fun reportFillPhone(
        imei: String,
        country: String,
        isError: Boolean = false,
        errorCode: String? = "",
        gGmail: String? = "",
        gUserId: String? = "",
        isRealTime: Boolean = true,
        realPhoneNumber: String? = ""
    ) {
        UserEventReportManager.getInstance().reportFillPhone(
            imei, country, isError, errorCode, gGmail,
            gUserId,
            isRealTime,
            realPhoneNumber
        )
    }

    /** A step of the phone screens (shown, a tap, back, the update's result), reported as a phone fill. */
    fun recordAction(page: String, action: String, phone: String = "", success: Boolean = true, errorMsg: String? = "") {
        // A true success is reported as isError false. The phone goes only to realPhoneNumber, and
        // the later reportFillPhone arguments keep their defaults.
        reportFillPhone(page, action, !success, errorMsg, realPhoneNumber = phone)
    }

    fun reportPerInfoSelect(newUserType: String, isIntoCenter: Boolean = true, openChannel: String? = null) {
        UserEventReportManager.getInstance().reportPerInfoSelect(newUserType, isIntoCenter, openChannel)
    }

    fun reportSelectPhone(
        someGmail: String,
        fillType: String,
        imei: String? = "",
        isIntoCenter: Boolean = true,
        openChannel: String? = ""
    ) {
        UserEventReportManager.getInstance().reportSelectPhone(
            someGmail, fillType, imei,
            isIntoCenter,
            openChannel
        )
    }

    /**
     * updateResult is posted for every outcome. The cache, live data and event updates follow only
     * when success comes with a non-null info.
     */
    fun sendPersonalInfo(activity: Activity, paramMap: Map<String, Any?>) {
        PersonalInfoApiManager.setPersonalInfo(activity, paramMap) { success: Boolean, info: IxriZaPersonalInfo?, error: Throwable? ->
            updateResult.postValue(Triple(success, info, error))
            if (success && info != null) {
                // Unlike getPersonalInfo, the user id is read when the reply arrives, not when the
                // request was sent.
                val uid = AccountManager.getInstance().getUserId()
                // The info is serialized again before caching, so a later unforced getPersonalInfo
                // returns it without a network call.
                sharedPrefUtil?.putString(uid, GsonUtil.toJsonStr(info))
                ixriZaPersonalInfoLiveData.postValue(info)
                EventBus.getDefault().post(PersonalInfoUpdatedEvent())
            }
        }
    }

    fun submitId(activity: Activity, signId: String) {
        if (TextUtils.isEmpty(signId)) {
            updateResult.postValue(Triple(false, null, null))
            return
        }
        val paramMap = HashMap<String, String>()
        paramMap[StringFog.decrypt("")] = signId

        sendPersonalInfo(activity, paramMap)
    }

    fun submitPhone(activity: Activity, phoneNo: String) {
        if (TextUtils.isEmpty(phoneNo)) {
            updateResult.postValue(Triple(false, null, null))
            return
        }
        val paramMap = HashMap<String, String>()
        paramMap[StringFog.decrypt("")] = phoneNo

        sendPersonalInfo(activity, paramMap)
    }

    fun submitEmail(activity: Activity, email: String) {
        if (TextUtils.isEmpty(email)) {
            updateResult.postValue(Triple(false, null, null))
            return
        }
        val paramMap = HashMap<String, String>()
        paramMap[StringFog.decrypt("")] = email

        sendPersonalInfo(activity, paramMap)
    }

    fun submitFullPersonalInfo(
        activity: Activity,
        phoneNo: String,
        firstName: String,
        lastName: String,
        saveEmail: Boolean,
        email: String? = null
    ) {
        // Phone, first name and last name are all required. Email is optional and left out of the
        // map when it is null or empty.
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(
                lastName
            )
        ) {
            updateResult.postValue(Triple(false, null, null))
            return
        }
        val paramMap = HashMap<String, Any?>()
        // Only the phone number goes through encrypt(); the names are sent as given.
        paramMap[StringFog.decrypt("")] = phoneNo.encrypt()
        paramMap[StringFog.decrypt("")] = firstName
        paramMap[StringFog.decrypt("")] = lastName
        if (email != null && email.isNotEmpty()) {
            paramMap[StringFog.decrypt("")] = email
        }
        // The names and the encrypted phone are put into the map again. A key equal to one set
        // earlier simply overwrites that entry.
        if (saveEmail) {
            paramMap[StringFog.decrypt("")] = firstName
            paramMap[StringFog.decrypt("")] = lastName
            paramMap[StringFog.decrypt("")] = phoneNo.encrypt()
        }

        sendPersonalInfo(activity, paramMap)
    }

    /**
     * Same checks as submitFullPersonalInfo, but with no email or saveEmail entries.
     */
    fun submitBasicPersonalInfo(activity: Activity, firstName: String, lastName: String, phoneNo: String) {
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            updateResult.postValue(Triple(false, null, null))
            return
        }
        val paramMap = HashMap<String, Any?>()
        paramMap[StringFog.decrypt("")] = firstName
        paramMap[StringFog.decrypt("")] = lastName
        paramMap[StringFog.decrypt("")] = phoneNo.encrypt()

        sendPersonalInfo(activity, paramMap)
    }
}
