package com.ixriza.sdk.user.base

import com.ixriza.sdk.user.base.model.PassportAccountCheckResult

/**
 * Answer of the check of an account name (email) on the login screens: onStart, then onSuccess
 * (a failure is shown by the manager), then onComplete.
 */
open class PassportAccountCheckCallback {

    open fun onStart() {}

    open fun onSuccess(result: PassportAccountCheckResult) {}

    open fun onComplete() {}
}
