package com.ixriza.sdk.user.base

/**
 * Answer of the check of an identity (email) the player wants to bind: onStart, then onSuccess
 * with what the backend knows of it or onFailed, then onComplete.
 */
open class CheckIdentifyIdCallback {

    open fun onStart() {}

    open fun onSuccess(passportCreated: Boolean, projectExisted: Boolean, validFlag: Boolean, bindFlag: Boolean) {}

    open fun onFailed(e: Throwable?) {}

    open fun onComplete() {}
}
