package com.ixriza.sdk.user.viewmodels

import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper
import com.ixriza.sdk.user.base.OnUserApiCallbackListener
import com.ixriza.sdk.user.base.model.IxriZaUserInfo
import com.ixriza.sdk.user.base.model.SyncUserInfoResult

/**
 * Answer of a user-info sync for [userId]: the spinner (if any) shows while it runs, and the
 * result goes to the view model's sync live data when [syncUserInfo].
 */
internal class UserInfoCallback(
    private val dialogHelper: SimpleProgressDialogHelper?,
    private val viewModel: ThirdPartyViewModel,
    private val userId: String,
    private val syncUserInfo: Boolean
) : OnUserApiCallbackListener {

    init {
        dialogHelper?.show(IxriZaCore.getGameActivity())
    }

    override fun onSuccess(userInfo: IxriZaUserInfo?) {
        dialogHelper?.dismiss()
        if (syncUserInfo) {
            viewModel.syncUserInfoResultLiveDataValue.postValue(SyncUserInfoResult(userId, true))
        }
    }

    override fun onFailed(errorCode: Int, errorMsg: String?) {
        dialogHelper?.dismiss()
        if (syncUserInfo) {
            viewModel.syncUserInfoResultLiveDataValue.postValue(SyncUserInfoResult(userId, false))
        }
    }
}
