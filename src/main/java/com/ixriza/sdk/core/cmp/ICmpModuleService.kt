/*
 * Base class for modules that depend on the user's consent. applyConsent records the choice, and
 * initModule checks that consent was applied before the module starts.
 */
package com.ixriza.sdk.core.cmp

import android.app.Activity
import androidx.annotation.CallSuper
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IModuleService
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.config.SDKConfig
import kotlin.jvm.Volatile

/**
 * cmp module的服务实现接口定义
 */
abstract class ICmpModuleService : IModuleService {
    /*volatile只能保证可见性，如果要保证原子性的话，还是要使用原子类*/
    @Volatile
    private var isApplyConsentCalled = false

    var agree = true

    /**
     * The first call only stores agree. Each later call invokes updateConsent with the new value
     * and then stores it.
     */
    fun applyConsent(agree: Boolean) {
        LogUtil.d("调用applyConsent(agree: $agree) 是否首次调用:${!isApplyConsentCalled}")
        if(isApplyConsentCalled){
            updateConsent(agree)
        }
        isApplyConsentCalled = true
        this@ICmpModuleService.agree = agree
    }

    abstract fun updateConsent(agree: Boolean)

    @CallSuper
    override fun initModule(activity: Activity?, sdkConfig: SDKConfig) {
        // Outside release mode, calling initModule before applyConsent throws. In release mode the
        // problem is only logged and initialisation continues.
        if(!isApplyConsentCalled){
            LogUtil.e(this::class.java.name + "的initModule不能早于applyConsent调用")
            /*如果是非正式版本才抛出IllegalAccessException*/
            if(!IxriZaCore.isHttpEnvironmentReleaseMode){
                throw IllegalAccessException(this::class.java.name + "的initModule不能早于applyConsent调用")
            }
        }
    }
}
