package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * The game's account listener: every login, however started, ends here.
 * errorCode is one of IxriZaAccount.INVALID_PARAMS, BUSINESS_ERROR, NETWORK_ERROR.
 */
public interface OnUserCallbackListener {

    void onLoginSuccess(IxriZaUserInfo userInfo);

    void onLoginFailed(int errorCode, String errorMsg);
}
