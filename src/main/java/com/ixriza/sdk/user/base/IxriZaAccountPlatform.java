package com.ixriza.sdk.user.base;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Codes of the third-party platforms an account can log in with or bind, as IxriZaAccount's
 * loginWithPlatform/bindWithPlatform dispatch them.
 */
@IntDef({IxriZaAccountPlatform.FACEBOOK, IxriZaAccountPlatform.WECHAT, IxriZaAccountPlatform.QQ,
        IxriZaAccountPlatform.TWITTER, IxriZaAccountPlatform.INSTAGRAM, IxriZaAccountPlatform.GOOGLE,
        IxriZaAccountPlatform.HUAWEI})
@Retention(RetentionPolicy.SOURCE)
public @interface IxriZaAccountPlatform {
    int FACEBOOK = 2;
    int WECHAT = 3;
    int QQ = 4;
    int TWITTER = 5;
    int INSTAGRAM = 6;
    int GOOGLE = 10;
    int HUAWEI = 11;
}
