/*
 * Reports the privacy and service URLs and whether the agreement layout is shown, by asking
 * PrivacyAgreementManager each time.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel

import com.ixriza.sdk.user.base.PrivacyAgreementManager
import com.ixriza.sdk.user.base.util.NoStickyLiveData

class PrivacyAgreementViewModel : ViewModel() {

    /**
     * Nothing in this class writes to it.
     */
    val privacyTermsLiveData: NoStickyLiveData<Boolean> by lazy {
        NoStickyLiveData<Boolean>()
    }


    fun getPrivacyUrl():String{
        return PrivacyAgreementManager.getActualPrivacyUrl()
    }

    fun getServiceUrl():String{
        return PrivacyAgreementManager.getActualServiceUrl()
    }

    fun isPrivacyLayoutVisible():Boolean{
        return PrivacyAgreementManager.isPrivacyAgreementLayoutVisible()
    }
}
