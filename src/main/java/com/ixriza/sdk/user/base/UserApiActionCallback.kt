package com.ixriza.sdk.user.base

/**
 * The steps of one user-center call as the screens see them: onStart, then onSuccess, or
 * onServerError (the backend refused; return true when handled, else the manager shows the
 * backend's message) or onFailed (no answer), then onComplete.
 */
open class UserApiActionCallback {

    open fun onStart() {}

    open fun onSuccess() {}

    open fun onServerError(errorCode: String?, errorMsg: String?): Boolean = false

    open fun onFailed() {}

    open fun onComplete() {}
}
