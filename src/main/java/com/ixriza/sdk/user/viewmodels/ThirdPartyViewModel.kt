/*
 * Runs third-party account actions for a screen: login, register and bind through the platform's
 * AbsThirdPartyUserInstance, which is looked up by name in UserInstanceManager. It also reports
 * button clicks through the user event report manager and fetches user info through LoginManager.
 * Because the lookup is cast to a nullable instance, a null result makes login, register and bind
 * do nothing. Results go out through lazily created NoStickyLiveData fields and through
 * saveAutofillDialogToggleLiveData, which is not declared in this class.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.SyncUserInfoResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.NoStickyLiveData

open class ThirdPartyViewModel : BaseUCViewModel() {

    /**
     * 三方平台账号操作结果
     */
    private val thirdPartyOperationResultLiveData = lazy {
        NoStickyLiveData<Boolean>()
    }

    /**
     * 三方用户信息同步结果
     */
    private val syncUserInfoResultLiveData = lazy {
        NoStickyLiveData<SyncUserInfoResult>()
    }

    private val securityManager = lazy {
        UserInstanceManager.getInstance().securityPwdManager
    }

    /**
     * 事件上报管理
     */
    private val reportManager =
        lazy { UserInstanceManager.getInstance().userEventReportManager }

    /**
     * Reading this getter resolves the manager on first use; a successful bind uses it to refresh
     * the security password status from the server.
     */
    val securityPwdManager: SecurityPwdManager
        get() = securityManager.value

    val reportManagerValue: UserEventReportManager
        get() = reportManager.value

    val thirdPartyOperationResultLiveDataValue: NoStickyLiveData<Boolean>
        get() = thirdPartyOperationResultLiveData.value

    val syncUserInfoResultLiveDataValue: NoStickyLiveData<SyncUserInfoResult>
        get() = syncUserInfoResultLiveData.value

    /**
     * Only onSuccess is overridden, and it does not call super. It posts true to the operation
     * result with postValue and sets the autofill toggle to false through the value setter.
     */
    open fun loginThirdParty(activity: Activity, platform: String, userId: String) {
        var userInstance = UserInstanceManager.getInstance().getUserInstance(platform) as
                AbsThirdPartyUserInstance?
        userInstance?.login(activity, userId, object : UserApiActionCallback() {
            override fun onSuccess() {
                thirdPartyOperationResultLiveData.value.postValue(true)
                saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
            }
        })
    }

    /**
     * Passes the userApiCallback, which is not declared here, straight to the instance, so this
     * method posts no result itself.
     */
    open fun registerThirdParty(activity: Activity, platform: String) {
        var userInstance = UserInstanceManager.getInstance().getUserInstance(platform) as
                AbsThirdPartyUserInstance?
        userInstance?.register(activity, userApiCallback)
    }

    open fun bindThirdPartyAccount(activity: Activity, platform: String, bindAccessToken:String?, bindAccessSecret:String) {
        var userInstance = UserInstanceManager.getInstance().getUserInstance(platform) as
                AbsThirdPartyUserInstance?
        userInstance?.bind(activity, bindAccessToken,true, bindAccessSecret, object : UserApiActionCallback() {
            // A successful bind turns the autofill toggle off and then asks the security password
            // manager to refetch its status.
            override fun onSuccess() {
                saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
                securityPwdManager.fetchSecurityPwdStatusFromServer()

            }
        })
    }

    /**
     * 点击上报埋点
     */
    fun reportThirdPartyBtnClick(platform: String, pageName: String) {
        // Maps the platform to a click action type, then reports that action for the given page
        // name.
        var action = reportManagerValue.getThirdBtnClickType(platform)
        reportManagerValue.reportPageBtnClick(action, pageName)
    }

    /**
     * A null or empty platform returns before any request is made. When needDialog is false,
     * UserInfoCallback receives a null dialog helper; userId and syncUserInfo are passed through
     * unchanged.
     */
    open fun fetchUserInfo(platform: String?, userId: String, needDialog: Boolean = true, syncUserInfo: Boolean = true) {
        if (TextUtils.isEmpty(platform)) {
            return
        }
        val dialogHelper = if (needDialog) SimpleProgressDialogHelper() else null
        LoginManager.getInstance().getUserInfo(
            platform, UserInfoCallback(
                dialogHelper, this@ThirdPartyViewModel,
                userId, syncUserInfo
            )
        );
    }
}
