/*
 * Holds the outcome of a user-info sync: a flag plus success and account-deletion states, both
 * false unless given.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.StringFog

data class SyncUserInfoResult(
    val flag: String,
    val isSuccess: Boolean = false,
    val isAccountDelete: Boolean = false
) {
    override fun toString(): String {
        return StringFog.decrypt("") + flag + StringFog.decrypt("") +
                isSuccess + StringFog.decrypt("") + isAccountDelete + ")"
    }
}
