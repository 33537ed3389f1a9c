package com.ixriza.sdk.service.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ID-card authentication contract found through ARouter; submission and lookup are suspend
 * functions, so callers must run them inside a coroutine.
 */
interface IdCardProviderService : IProvider {

  fun generateTraceId()

  suspend fun submitAuthenticationInfo(
    fidelity: String,
    cardNum: String,
    cardPhotoPath: String
  ): Boolean


  suspend fun getAuthenticationInfo(bizTraceId: String)

  fun setSuccessHandler(handler: () -> Unit)

  fun authenticationStatus(checkType:String?):Int
}
