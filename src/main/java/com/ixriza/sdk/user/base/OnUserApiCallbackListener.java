package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * Answer of one account call (visitor login/register, platform login/bind). errorCode is one of
 * IxriZaAccount.INVALID_PARAMS, BUSINESS_ERROR, NETWORK_ERROR.
 */
public interface OnUserApiCallbackListener {

    void onSuccess(IxriZaUserInfo userInfo);

    void onFailed(int errorCode, String errorMsg);
}
