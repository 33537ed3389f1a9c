/*
 * Hosts Flutter content in a FlutterFragment subclass whose lifecycle callbacks mostly catch
 * exceptions and report them through IxriZaLogger instead of rethrowing. onCreateView starts the
 * engine through FlutterManager if none exists yet and keeps the resulting FlutterView. Below API
 * 30 it measures the soft keyboard on each layout pass and feeds that height to Flutter as the
 * bottom system window inset. onViewCreated publishes the hosting activity in the companion, and
 * onDestroyView clears it and removes the layout listener. onResume sends back key releases to
 * Flutter's navigation channel.
 */
package com.ixriza.sdk.flutter.core

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ScreenUtil
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.FlutterView

class SdkFlutterFragment : FlutterFragment() {
    companion object {
        /**
         * Shared by every instance of this fragment. It is set in onViewCreated and cleared in
         * onDestroyView only while it still holds that fragment's own activity, so one fragment's
         * teardown does not wipe an activity recorded by another.
         */
        var activityInstance: FragmentActivity? = null

        @JvmStatic
        val TAG_FLUTTER_FRAGMENT = "flutter_fragment"
    }
    /**
     * Module name passed as the first argument of every IxriZaLogger call in this class.
     */
    private val eventModule = "common"
    override fun onAttach(context: Context) {
        try {
            // The step numbers 5, 6 and 7 across onAttach, onCreateView and onDestroyView mark the
            // order of these callbacks in the logged flow.
            IxriZaLogger.logInfo(eventModule, "flutter",  mapOf("step" to "5", "desc" to "onAttach被调用"))
            super.onAttach(context)
        } catch (e: Exception) {
            IxriZaLogger.logError(
                eventModule, e,
                mapOf("where" to "onAttach", "whom" to SdkFlutterFragment::class.simpleName),
            )
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            IxriZaLogger.logError(
                eventModule, e,
                mapOf("where" to "onCreate", "whom" to SdkFlutterFragment::class.simpleName)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        IxriZaLogger.logInfo(eventModule, "flutter",  mapOf("step" to "6", "desc" to "onCreateView被调用"))
        // Returning false logs the touch without consuming it, so the event still reaches the
        // views below.
        container?.setOnTouchListener(View.OnTouchListener { v, event ->
            LogUtil.i("onTouch")
            false
        })
        // 引擎未初始化时的兼容处理
        try {
            // If no default engine exists, one is created from the application before
            // super.onCreateView needs it. An error is still logged so this fallback shows up in
            // reports.
            if (FlutterManager.getDefault() == null) {
                val application = requireActivity().application
                FlutterManager.initEngine(application)
                IxriZaLogger.logError(
                    eventModule,
                    Exception("flutter engine is null"),
                    mapOf(
                        "where" to "onCreateView",
                        "whom" to SdkFlutterFragment::class.simpleName
                    )
                )
            }
            // If super throws or returns something that is not a FlutterView, the exception is
            // logged and flutterView keeps its earlier value, which is null on the first call.
            flutterView =
                super.onCreateView(inflater, container, savedInstanceState) as FlutterView?
        } catch (e: Exception) {
            IxriZaLogger.logError(
                eventModule,
                e,
                mapOf("where" to "onCreateView", "whom" to SdkFlutterFragment::class.simpleName)
            )
        }
        // Applies only below API 30. Turning off decor fitting makes insets reach the FlutterView,
        // where the listener rewrites them.
        if (Build.VERSION.SDK_INT < 30) {
            flutterView?.let {
                it.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
                WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)
                // Builds a copy of the incoming insets that keeps the stable, cutout, gesture and
                // tappable values. The system window insets keep their left, top and right sides,
                // but the bottom is replaced by the measured keyboardHeight.
                ViewCompat.setOnApplyWindowInsetsListener(
                    it,
                ) { v, insets ->
                    val insetsNew = WindowInsetsCompat.Builder()
                        .setStableInsets(insets.stableInsets)
                        .setDisplayCutout(insets.displayCutout)
                        .setSystemGestureInsets(insets.systemGestureInsets)
                        .setTappableElementInsets(insets.tappableElementInsets)
                        .setSystemWindowInsets(
                            Insets.of(
                                insets.systemWindowInsetLeft,
                                insets.systemWindowInsetTop,
                                insets.systemWindowInsetRight,
                                keyboardHeight
                            )
                        )
                        .build()
                    // The rewritten insets go to the view's default handling, while the listener
                    // returns the original insets unchanged.
                    ViewCompat.onApplyWindowInsets(v, insetsNew)
                    insets
                }
            }
        }

        return flutterView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        try {
            IxriZaLogger.logInfo(eventModule, "flutter",  mapOf("step" to "7", "desc" to "onDestroyView被调用"))
            // The listener calls requireView, so leaving it registered after the view is gone
            // would make it throw on later layout passes.
            flutterView?.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener)
            if (activityInstance === activity) {
                activityInstance = null
            }
            super.onDestroyView()
        } catch (e: Exception) {
            IxriZaLogger.logError(
                eventModule, e,
                mapOf("where" to "onDestroyView", "whom" to SdkFlutterFragment::class.simpleName)
            )

        }
    }

    override fun onFlutterUiDisplayed() {
        try {
            super.onFlutterUiDisplayed()
            LogUtil.e("IxrizaSDK", "flt.onFlutterUiDisplayed")
        } catch (e: Exception) {
            IxriZaLogger.logError(
                eventModule, e,
                mapOf(
                    "where" to "onFlutterUiDisplayed",
                    "whom" to SdkFlutterFragment::class.simpleName
                )

            )
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

    }

    override fun onPause() {
        try {
            super.onPause()
        } catch (e: Exception) {
            IxriZaLogger.logError(
                eventModule,
                e,
                mapOf("where" to "onPause", "whom" to SdkFlutterFragment::class.simpleName)
            )
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            // The back handler is given an empty block, so back handling is left to the key
            // listener below.
            FragmentUtils.INSTANCE.handleBack(this) { }
            // Only the release of the back key pops a Flutter route. The lambda returns true for
            // every key it receives, so presses and other keys are consumed as well.
            FragmentUtils.INSTANCE.requestFocus(this) { keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        val engine = flutterEngine
                        engine?.navigationChannel?.popRoute()
                    }
                }
                //true 不再分发这个事件
                true
            }
        } catch (e: Exception) {
            IxriZaLogger.logError(
                eventModule,
                e,
                mapOf("where" to "onResume", "whom" to SdkFlutterFragment::class.simpleName)
            )

        }
    }

    override fun onStart() {
        try {
            super.onStart()
            LogUtil.e("IxrizaSDK", "flt.onStart")
        } catch (e: Exception) {
            IxriZaLogger.logError(
                eventModule,
                e,
                mapOf("where" to "onStart", "whom" to SdkFlutterFragment::class.simpleName)
            )

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            activityInstance =  activity
        } catch (e: Exception) {
            IxriZaLogger.logError(
                eventModule,
                e,
                mapOf("where" to "onViewCreated", "whom" to SdkFlutterFragment::class.simpleName)
            )

        }
    }

    private var flutterView: FlutterView? = null
    /**
     * Keyboard height in pixels. The layout listener writes it and the insets listener reads it.
     * It stays 0 until the first layout pass.
     */
    private var keyboardHeight = 0

    /**
     * Recomputes the keyboard height on every global layout, then asks the FlutterView to reapply
     * its insets so the insets listener runs with the new value.
     */
    private val onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            try {
                val rect = Rect()
                requireView().getWindowVisibleDisplayFrame(rect)
                // Everything below the visible frame counts as the keyboard height. For example,
                // a 2400 px root view with a visible frame ending at 1500 px gives 900.
                keyboardHeight =
                    requireView().rootView.height - rect.bottom
                ScreenUtil.getScreenHeight(requireContext())
                flutterView?.requestApplyInsets()
            } catch (t: Throwable) {
                // Errors here, such as requireView throwing once the view is detached, are only
                // logged at debug level so that layout keeps going.
                LogUtil.d(Log.getStackTraceString(t))
            }
        }
}
