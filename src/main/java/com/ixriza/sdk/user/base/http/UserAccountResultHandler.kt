/*
 * Turns a successful response body into an AccountInfo: the text is parsed, passed through the
 * overridable updateAccount step (by default the shared AccountManager), given to the
 * handleWithAccount hook, then wrapped as a success result.
 */
package com.ixriza.sdk.user.base.http

import com.ixriza.sdk.core.http.SdkHttpResultHandler
import com.ixriza.sdk.core.http.model.HttpResult
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import io.reactivex.Observable

/**
 * 后台服务器返回 accountinfo
 */
open class UserAccountResultHandler(
    observable: Observable<SdkHttpResult>,
    subscribeWithoutToast: Boolean = false
) : SdkHttpResultHandler<AccountInfo?>(
    observable, subscribeWithoutToast
) {
    override fun onSuccess(result: String): HttpResult.Success<AccountInfo?> {
        // A body that does not parse to an account throws instead, so neither hook runs.
        val accountInfo = AccountInfo.parseAccountInfo(
            result
        ) ?: throw Exception(StringFog.decrypt(""))
        val info = updateAccount(accountInfo)
        handleWithAccount(info)
        // Wraps the value returned by updateAccount, which may be null, not the parsed object.
        return HttpResult.Success(info)
    }

    /**
     * Does nothing by default; subclasses override it to act on the updated account.
     */
    open fun handleWithAccount(info: AccountInfo?) {}

    open fun updateAccount(accountInfo: AccountInfo): AccountInfo? {
        return AccountManager.getInstance().updateAccount(accountInfo)
    }
}
