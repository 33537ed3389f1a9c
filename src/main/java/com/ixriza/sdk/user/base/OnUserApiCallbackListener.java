package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * Answer of one account call (visitor login/register, platform login/bind). errorCode is one of
 * the codes below, the same as IxriZaAccount's.
 */
public interface OnUserApiCallbackListener {

    int INVALID_PARAMS = 1;
    int BUSINESS_ERROR = 2;
    int NETWORK_ERROR = 3;

    void onSuccess(IxriZaUserInfo userInfo);

    void onFailed(int errorCode, String errorMsg);
}
