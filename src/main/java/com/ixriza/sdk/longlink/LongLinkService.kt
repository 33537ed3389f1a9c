/*
 * Exposes the long-link feature through the LongLinkProviderService interface and forwards start,
 * stop and every handler registration call to the shared LongLinkManager instance. The context
 * stored by init is needed by start, so init must run first; while the context is null, start does
 * nothing.
 */
package com.ixriza.sdk.longlink

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixriza.sdk.service.provider.LongLinkProviderService

/**
 * Lookups through ARouter must use this exact path string to obtain this provider.
 */
@Route(path = "/omt_sdk_longlink/init")
class LongLinkService : LongLinkProviderService {

    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context
    }

    override fun start() {
        context?.let {
            LongLinkManager.instance.start(it)
        }
    }

    override fun registerActionHandler(
        action: String,
        handler: (String, Map<String, Any>) -> Unit
    ) {
        LongLinkManager.instance.registerActionHandler(action, handler)
    }

    override fun registerActionHandlers(
        actions: List<String>,
        handler: (String, Map<String, Any>) -> Unit
    ) {
        LongLinkManager.instance.registerActionHandlers(actions, handler)
    }

    override fun stop() {
        LongLinkManager.instance.stop()
    }

    override fun unRegisterActionHandler(
        action: String,
        handler: (String, Map<String, Any>) -> Unit
    ) {
        LongLinkManager.instance.unRegisterActionHandler(action, handler)
    }

    override fun unRegisterActionHandlers(
        actions: List<String>,
        handler: (String, Map<String, Any>) -> Unit
    ) {
        LongLinkManager.instance.unRegisterActionHandlers(actions, handler)
    }
}
