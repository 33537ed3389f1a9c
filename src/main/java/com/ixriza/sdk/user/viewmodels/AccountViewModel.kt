/*
 * Exposes the logged-in account's info as LiveData. It registers itself with the account manager
 * singleton on creation and unregisters when cleared. It can also look up an authentication status
 * for the current user id.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.MutableLiveData

import com.ixriza.sdk.core.provider.AccountProvider
import com.ixriza.sdk.service.provider.IdCardProviderService
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.facebook.ServiceLocator

class AccountViewModel: BaseUCViewModel(), AccountManager.OnAccountInfoChangedListener {


    val accountInfoLiveData: MutableLiveData<AccountInfo> by lazy {
        MutableLiveData<AccountInfo>()
    }

    init {
        AccountManager.getInstance().registerAccountInfoChangedListener(this)
    }

    fun getAuthenticationStatus():Int? {
        val service = ServiceLocator.getService(IdCardProviderService::class.java)
        // Returns null when the locator has no IdCardProviderService.
        return service?.authenticationStatus(AccountProvider.getUserId())
    }

    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        // postValue lets the manager call back from any thread, with observers notified on the
        // main thread.
        accountInfoLiveData.postValue(accountInfo)
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering here stops the singleton manager from holding, and calling into, a cleared
        // view model.
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this)
    }
}
