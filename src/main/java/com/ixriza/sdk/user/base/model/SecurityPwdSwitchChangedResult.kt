package com.ixriza.sdk.user.base.model

/** A step of a safe-password call as the screens see it. */
class SecurityPwdSwitchChangedResult(val isSuccess: Boolean)
