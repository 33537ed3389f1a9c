package com.ixriza.sdk.user.base.model

/**
 * What the backend knows of an identity (email) the player wants to bind: whether a passport
 * with it exists, whether that passport is in this game, whether the identity is verified, and
 * whether it is bound to the player's account already.
 */
data class IdentifyIdBindCheckResult(
    val passportcreated: Boolean,
    val projectExisted: Boolean,
    var validflag: Boolean,
    val bindflag: Boolean
)
