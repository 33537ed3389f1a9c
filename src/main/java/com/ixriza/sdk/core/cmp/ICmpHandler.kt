package com.ixriza.sdk.core.cmp

/** A part of the SDK that follows the user's consent. */
interface ICmpHandler {

    fun applyConsent(hasConsent: Boolean)
}
