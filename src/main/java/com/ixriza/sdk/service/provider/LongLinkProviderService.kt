package com.ixriza.sdk.service.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Long-connection service contract found through ARouter: handlers subscribe to action names and
 * receive the action with its payload map, while start and stop control the connection.
 */
interface LongLinkProviderService : IProvider {

  fun registerActionHandlers(actions: List<String>, handler: (String, Map<String, Any>) -> Unit)


  fun registerActionHandler(action: String, handler: (String, Map<String, Any>) -> Unit)


  fun unRegisterActionHandlers(actions: List<String>, handler: (String, Map<String, Any>) -> Unit)

  fun unRegisterActionHandler(action: String, handler: (String, Map<String, Any>) -> Unit)

  fun start()

  fun stop()

}
