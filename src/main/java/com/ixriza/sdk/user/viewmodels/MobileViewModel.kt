package com.ixriza.sdk.user.viewmodels

import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * The mobile-number screens' view model: the mobile passport's check, login, register, bind,
 * verify codes and password reset, and the country picked in the country picker.
 */
open class MobileViewModel : BaseUCViewModel() {

    val accountCheckLiveData: NoStickyLiveData<PassportAccountCheckResult> by lazy { NoStickyLiveData<PassportAccountCheckResult>() }
    val identifyIdBindCheckLiveData: NoStickyLiveData<IdentifyIdBindCheckResult> by lazy { NoStickyLiveData<IdentifyIdBindCheckResult>() }

    /** A call's steps: 1 started, 2 succeeded, 3 ended. */
    val mobileOperationResultLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }

    /** A verify code's sending: 1 started, 2 sent, 3 ended, 4 failed, 5 sent too often. */
    val mobileSendVerifyCodeLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }
    val mobileBindLiveData: NoStickyLiveData<Boolean> by lazy { NoStickyLiveData<Boolean>() }

    /** The country picked in the picker; the mobile screens take it from here. */
    val pickerCountryLiveData: NoStickyLiveData<CountryMobileAreaCodeInfo> by lazy { NoStickyLiveData<CountryMobileAreaCodeInfo>() }

    /** What the picker sets: the same live data as [pickerCountryLiveData]. */
    val selectedInfoData: NoStickyLiveData<CountryMobileAreaCodeInfo>
        get() = pickerCountryLiveData
}
