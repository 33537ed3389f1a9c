package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.isNetworkConnected

/** Base of the login screens: hands email and mobile login results to [loginOperationResult], logs in with a third party. */
abstract class BaseLoginFragment : BaseUCFragment() {

    override fun setup() {
        emailViewModel.loginResultLiveData.observe(this) { loginOperationResult(it) }
        mobileViewModel.loginResultLiveData.observe(this) { loginOperationResult(it) }
    }

    /** Login state: 1 start, 2 success, 3 complete, 4 failed. */
    open fun loginOperationResult(resultCode: Int) {
    }

    fun loginWithThird(platform: String) {
        if (!isNetworkConnected()) {
            return
        }
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        thirdPartyViewModel.loginThirdParty(requireActivity(), platform, pageNameForPV)
    }
}
