/*
 * Bridges the host game activity's lifecycle callbacks to a Flutter fragment that FlutterManager
 * manages. On first access, the object registers with EventBus and installs a process-wide
 * uncaught-exception handler. onCreate first removes any fragment left over from a restore, then
 * waits for the SDK to be ready before building the engine and attaching a visible fragment,
 * guarded by hasInit; onDestroy tears both down and resets the flag. The forwarding methods look
 * up the tagged fragment on every call and do nothing when it is absent, and a GameOfflineEvent
 * replaces the fragment and reattaches it.
 */
package com.ixriza.sdk.flutter.core

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.entry.IxrizaSdkProxy
import com.ixriza.sdk.user.facebook.GameOfflineEvent
import io.flutter.embedding.android.FlutterFragment
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object FlutterActivityProxy {
    private const val TAG = "Flutter"

    private const val eventModule = "common"

    /**
     * Read during object initialization, before init installs this object's handler, so it holds
     * whatever handler was in place before; crashes not matched as Flutter-related are passed to
     * it.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Fixed when the object is first accessed, and crash reports measure their duration from it,
     * e.g. a crash 5000 ms later reports "5000".
     */
    private val startTime:Long = System.currentTimeMillis()
    /**
     * Resolved on every use, so the current game activity instance is always seen.
     * The cast throws if the game activity is not a FragmentActivity.
     */
    private val activity:FragmentActivity get() =
        IxriZaCore.getGameActivity() as FragmentActivity
    /**
     * Set after initAndAttach returns in onCreate or gameOffline, and cleared in onDestroy; the
     * onCreate callback checks it so a second callback does not attach again.
     */
    var hasInit = false

    /**
     * Registration is what lets gameOffline receive events, and replacing the default handler
     * affects every thread in the process.
     */
    init {
        LogUtil.d("defaultHandler:${defaultHandler?.javaClass}")
        EventBus.getDefault().register(this)
        Thread.setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler { thread, ex ->
            handleUncaughtException(thread, ex)
        })
    }

    private fun handleUncaughtException(thread: Thread, ex: Throwable) {
        // Flutter-related crashes are only reported; all others are passed on to the previous handler
        var handled = false
        try {
            val strerror = Log.getStackTraceString(ex)
            // The match is case-insensitive over the full stack trace text, causes included, so a
            // frame or class name containing flutter is enough to count the crash as
            // Flutter-related.
            if (strerror.lowercase(Locale.ROOT).contains("flutter") || ex.message?.lowercase(Locale.ROOT)?.contains("flutter") == true) {
                handled = true
                LogUtil.d("error msg:${ex.message}")
                LogUtil.d("error stack:$strerror")
                val map = HashMap<String, String>(4)
                val duration = (System.currentTimeMillis() - startTime).toString()
                map["duration"] = duration
                IxriZaLogger.logError(eventModule,ex, map)
            }
        } catch (th: Throwable) {
            LogUtil.e(Log.getStackTraceString(th))
            // A failure while reporting, before handled is set, is passed to the previous handler
            // on the current thread; the finally block still passes the original exception as
            // well.
            if (!handled) defaultHandler?.uncaughtException(Thread.currentThread(), th)
        } finally {
            // Every path closes all activities and exits, so even a handled Flutter crash ends the
            // app.
            AppUtil.closeAllActivities()
            if (!handled) defaultHandler?.uncaughtException(thread,ex)
            AppUtil.exit()
        }
    }



    /**
     * A fragment found under the tag at onCreate is removed synchronously with commitNow, so the
     * later attachTo builds a fresh fragment instead of reusing it; a failed removal is only
     * logged.
     */
    private fun checkIfRestore(){
        val olderFragment = getFlutterFragment()
        if (olderFragment != null){
            IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "0", "desc" to "清理脏数据（从缓存进程恢复）"))
            try {
                activity.supportFragmentManager.beginTransaction().remove(olderFragment).commitNow()
            }catch (e:Exception){
                IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "0", "desc" to "强制关闭FlutterFragment失败", "stack" to Log.getStackTraceString(e)))
            }
        }

    }

    /**
     * Any failure during lookup, including the activity cast, returns null, so the forwarders
     * silently skip.
     */
    private fun getFlutterFragment():FlutterFragment?{
        return try {
            activity.supportFragmentManager.findFragmentByTag(SdkFlutterFragment.TAG_FLUTTER_FRAGMENT) as? FlutterFragment
        }catch (e:Exception){
            null
        }
    }

    /**
     * initEngine does nothing when an engine is already cached, and passing true makes attachTo
     * add or show the fragment as visible.
     */
    private fun initAndAttach(isOfflineEvent:Boolean = false){
        IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "2", "desc" to "SDK初始化完成，开始初始化flutter引擎，是否offline:$isOfflineEvent"))
        FlutterManager.run {
            initEngine(activity.application)
            attachTo(activity,true)
        }
    }

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        try {
            getFlutterFragment()?.onActivityResult(requestCode, resultCode, data)
        }catch (e:Exception){
            IxriZaLogger.logError(eventModule,e, mapOf("where" to "onActivityResult", "whom" to FlutterActivityProxy::class.simpleName))
        }
    }

    @JvmStatic
    fun onBackPressed(){
        try {
            getFlutterFragment()?.onBackPressed()
        }catch (e:Exception){
            IxriZaLogger.logError(eventModule,e, mapOf("where" to "onBackPressed", "whom" to FlutterActivityProxy::class.simpleName))
        }
    }

    @JvmStatic
    fun onCreate(){
        checkIfRestore()
        IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "1", "desc" to "等待SDK初始化完成"))
        IxrizaSdkProxy.INSTANCE.waitForSdkPrepared{
            // Multiple onCreate calls can each queue a callback here, and only the first one to
            // run attaches while hasInit stays true.
            if (!hasInit) {
                try {
                    initAndAttach()
                    hasInit = true
                } catch (e: Exception) {
                    IxriZaLogger.logError(eventModule,e, mapOf("where" to "onCreate","whom" to FlutterActivityProxy::class.simpleName))
                }
            }else{
                IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "1.1", "desc" to "重复初始化"))
            }
        }

    }

    @JvmStatic
    fun onDestroy() {
        // detachFrom also destroys the cached engine, so the next onCreate builds a new engine and
        // fragment.
        FlutterManager.detachFrom(activity)
        hasInit = false
    }

    @JvmStatic
    fun onNewIntent(intent: Intent) {
        try {
            getFlutterFragment()?.onNewIntent(intent)
        }catch (e:Exception){
            IxriZaLogger.logError(eventModule,e, mapOf("where" to "onCreate", "whom" to FlutterActivityProxy::class.simpleName))
        }
    }

    @JvmStatic
    fun onPostResume() {
        try {
            getFlutterFragment()?.onPostResume()
        }catch (e:Exception){
            IxriZaLogger.logError(eventModule,e, mapOf("where" to "onPostResume", "whom" to FlutterActivityProxy::class.simpleName))
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray){
        try {
            getFlutterFragment()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }catch (e:Exception){
            IxriZaLogger.logError(eventModule,e, mapOf("where" to "onRequestPermissionsResult", "whom" to FlutterActivityProxy::class.simpleName))
        }
    }

    @JvmStatic
    fun onTrimMemory(level: Int) {
        try {
            getFlutterFragment()?.onTrimMemory(level)
        }catch (e:Exception){
            IxriZaLogger.logError(eventModule,e, mapOf("where" to "onTrimMemory", "whom" to FlutterActivityProxy::class.simpleName))
        }
    }

    @JvmStatic
    fun onUserLeaveHint() {
        // Unlike the other forwarders, this call has no try/catch, so an exception from the
        // fragment reaches the caller.
        getFlutterFragment()?.onUserLeaveHint()
    }

    /**
     * MAIN thread mode keeps the fragment transactions below on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gameOffline(event: GameOfflineEvent){
        try {
            try {
                getFlutterFragment()?.apply {
                    IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "8", "desc" to "强制关闭FlutterFragment"))
                    // commitNowAllowingStateLoss lets the removal go through even after the
                    // activity has saved its state.
                    this@FlutterActivityProxy.activity.supportFragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss()
                }
            }catch (e:Exception){
                IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "8", "desc" to "强制关闭FlutterFragment失败", "stack" to Log.getStackTraceString(e)))
            }
            // The fragment is gone at this point, so attachTo creates a new one, while the cached
            // engine, if any, is reused.
            initAndAttach(true)
            hasInit = true
        }catch (e:Exception){
            IxriZaLogger.logError(eventModule,e, mapOf("where" to "gameOffline", "whom" to FlutterActivityProxy::class.simpleName))
        }
    }

}
