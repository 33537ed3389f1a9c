/*
 * Owns a single Flutter engine, kept in FlutterEngineCache under a fixed id, and a single fragment
 * tagged SdkFlutterFragment.TAG_FLUTTER_FRAGMENT in the game activity's content view. initEngine
 * has to cache the engine before a fragment attaches, because the fragment finds its engine by
 * that id. attachTo and setVisibility reuse the tagged fragment or build one, then add, show or
 * hide it, and detachFrom removes the fragment before destroying the engine. Most operations catch
 * and log their exceptions instead of throwing.
 */
package com.ixriza.sdk.flutter.core

import android.app.Application
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.DebugUtils
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin

object FlutterManager {
    private const val eventModule = "common"
    /**
     * createNewFragment, initEngine, detachFrom and getDefault all use this key, so it ties the
     * fragment to the engine.
     */
    private const val engineId = "default_engine_id"

    @JvmStatic
    fun attachTo(activity: FragmentActivity,isVisible:Boolean = false){
        try {
            val currentFragment = activity.supportFragmentManager
                .findFragmentByTag(SdkFlutterFragment.TAG_FLUTTER_FRAGMENT)
                ?: createNewFragment()
            // A fragment just built by createNewFragment is not added yet and needs an add, while
            // an existing one only needs a show or hide.
            if (!currentFragment.isAdded){
                if (isVisible){
                    activity.supportFragmentManager
                        .beginTransaction()
                        .add(android.R.id.content,currentFragment, SdkFlutterFragment.TAG_FLUTTER_FRAGMENT)
                        .show(currentFragment)
                }else{
                    activity.supportFragmentManager
                        .beginTransaction()
                        .add(android.R.id.content,currentFragment, SdkFlutterFragment.TAG_FLUTTER_FRAGMENT)
                        .hide(currentFragment)
                }.commitNowAllowingStateLoss()
                IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "4", "desc" to "添加FlutterFragment到Activity"))
            }else {
                if (isVisible){
                    activity.supportFragmentManager.beginTransaction().show(currentFragment)
                }else{
                    activity.supportFragmentManager.beginTransaction().hide(currentFragment)
                }.commitNow()
                IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "4.1", "desc" to "显示或隐藏Fragment"))
            }
        }catch (e:Exception){
            IxriZaLogger.logError(eventModule,e,mapOf("desc" to "attachTo失败"))
        }
    }

    /**
     * The builder ties the fragment to the engine cached under engineId, and texture rendering
     * with a transparent mode lets the game view show through where Flutter draws nothing.
     */
    private fun createNewFragment(): Fragment {
        IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "4", "desc" to "创建新的Fragment", "stack" to DebugUtils.stackTrace(this,5)))
        return FlutterFragment.CachedEngineFragmentBuilder(SdkFlutterFragment::class.java, engineId)
            .renderMode(RenderMode.texture)
            .transparencyMode(TransparencyMode.transparent)
            .build<SdkFlutterFragment>()
    }


    @JvmStatic
    fun detachFrom(activity: FragmentActivity){
        try {
            val fragment = activity.supportFragmentManager
                .findFragmentByTag(SdkFlutterFragment.TAG_FLUTTER_FRAGMENT)
            fragment?.let {
                activity.supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
            // The engine is removed from the cache before being destroyed, so getDefault returns
            // null afterwards and the next initEngine creates a new engine.
            getDefault()?.let {
                FlutterEngineCache.getInstance().remove(engineId)
                it.destroy()
            }
        }catch (e:Exception){
            LogUtil.e("detach flutter fragment failed:${e.message}")
        }
    }

    @JvmStatic
    fun initEngine(context: Application){
        // Only one engine is created; a repeat call logs a stack trace and keeps the existing
        // engine.
        if (getDefault() == null) {
            try {
                val engine = FlutterEngine(context)
                val dartEntry = DartExecutor.DartEntrypoint.createDefault()
                val dartBundle: List<String> = emptyList()
                // The default entrypoint starts running with no arguments here, before any
                // fragment is attached.
                engine.dartExecutor.executeDartEntrypoint(dartEntry, dartBundle)
                // The engine is cached only after the entrypoint starts; if anything above throws,
                // nothing is cached and getDefault stays null.
                FlutterEngineCache.getInstance().put(engineId, engine)
                IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "3", "desc" to "引擎初始化成功"))
            } catch (e: Exception) {
                IxriZaLogger.logError(eventModule,e, mapOf("desc" to "flutter引擎初始化失败"))
            }
        } else {
            // The exception is thrown only to capture the call stack for the log
            try {
                throw Exception("引擎重复初始化")
            }catch (e:Exception){
                LogUtil.e("detach flutter fragment failed:${e.message}")
                IxriZaLogger.logInfo(eventModule,"flutter", mapOf("step" to "2.1", "desc" to "引擎实例已存在", "stack" to Log.getStackTraceString(e)))
            }
        }
    }

    internal fun get(key: String): FlutterEngine? {
        return FlutterEngineCache.getInstance().get(key)
    }

    fun getDefault(): FlutterEngine?{
        return get(engineId)
    }

    /**
     * Being reified lets T::class.java resolve at the call site, and the result is null when no
     * engine is cached or the plugin is not registered.
     */
    internal inline fun <reified T: FlutterPlugin> getPlugin(): T? {
        return getDefault()?.plugins?.get(T::class.java) as T?
    }

    internal fun put(key: String, engine: FlutterEngine) {
        FlutterEngineCache.getInstance().put(key, engine)
    }

    /**
     * The two outer branches build the same transaction, adding the fragment only when it is not
     * yet added; the visible flag decides only between show and hide further down.
     */
    fun setVisibility(visible: Boolean) {
        try {
            val fragment = (IxriZaCore.getGameActivity() as FragmentActivity).supportFragmentManager
                .findFragmentByTag(SdkFlutterFragment.TAG_FLUTTER_FRAGMENT)
                ?: createNewFragment()

            (if (visible){
                if (fragment.isAdded){
                    (IxriZaCore.getGameActivity() as FragmentActivity).supportFragmentManager.beginTransaction()
                }else{
                    (IxriZaCore.getGameActivity() as FragmentActivity).supportFragmentManager.beginTransaction()
                        .add(android.R.id.content,fragment, SdkFlutterFragment.TAG_FLUTTER_FRAGMENT)
                }
            }else{
                if (fragment.isAdded){
                    (IxriZaCore.getGameActivity() as FragmentActivity).supportFragmentManager.beginTransaction()
                }else{
                    (IxriZaCore.getGameActivity() as FragmentActivity).supportFragmentManager.beginTransaction()
                        .add(android.R.id.content,fragment, SdkFlutterFragment.TAG_FLUTTER_FRAGMENT)
                }
            }).apply {
                if (visible){
                    show(fragment)
                }else{
                    hide(fragment)
                }
                // commitNow throws IllegalStateException once the activity has saved its state,
                // and the catch below only logs it.
                commitNow()
            }
        }catch (e:Exception){
            IxriZaLogger.logError(eventModule,e,mapOf("desc" to "setVisibility失败"))
        }
    }
}
