package com.ixriza.sdk.service.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The account module's service to the rest of the SDK, found through ServiceLocator.
 */
interface AccountProviderService : IProvider {

    /** Leaves the game (the player may not go on with this account). */
    fun exit()
}
