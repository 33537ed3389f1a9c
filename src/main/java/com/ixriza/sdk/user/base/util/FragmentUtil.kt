/*
 * Extension functions that drive fragment transactions and window state for screens built on
 * BaseUCFragment. They remove, hide and reshow fragments by tag or by back stack position, toggle
 * immersive system UI flags, commit or cancel autofill, and open or close the soft keyboard.
 * Transactions go through requireFragmentManager, the activity's supportFragmentManager or
 * childFragmentManager and are committed immediately. Many of the functions swallow exceptions, so
 * a detached fragment simply does nothing. Delayed work goes through postDelayed, which records
 * each Runnable in a RunnableTaskHelper so that removeCallback or removeCallbacks can later cancel
 * it on the fragment's view.
 */
package com.ixriza.sdk.user.base.util

import android.os.Build
import android.util.Log
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.ui.BaseUCFragment

import java.lang.ref.WeakReference

/**
 * Sets immersive sticky flags on the dialog's own window, so the dialog hides the status and
 * navigation bars separately from the activity; if the dialog or its window does not exist yet,
 * the safe-call chain skips the change.
 */
fun DialogFragment.fullScreen() {
    try {
        dialog?.window?.decorView?.apply {
            systemUiVisibility =
                (SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_FULLSCREEN or
                        SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    } catch (ignore: Exception) {
        ignore.printStackTrace()
    }
}

/**
 * Removes this fragment, pops the back stack, then moves focus to the fragment just below it. An
 * animationRes above zero becomes the exit animation; otherwise the close transition is applied
 * only when FragmentAnimationUtil approves this tag. The finished flag on BaseUCFragment turns
 * repeated calls into no-ops, so they do not pop extra back stack entries.
 */
fun Fragment.finish(@AnimRes animationRes: Int = -1) {
    try {
        if (this is BaseUCFragment) {
            if (finished) {
                return
            }
            finished = true
        }
        requireFragmentManager()
            .beginTransaction()
            .apply {
                // The default of -1 skips this branch; -1 goes in the enter slot, so only the exit
                // slot receives animationRes.
                if (animationRes > 0) {
                    setCustomAnimations(-1, animationRes)
                } else {
                    val isAnimation =
                        FragmentAnimationUtil.isAddTransitAnimation(requireActivity(), tag, this@finish)
                    if (isAnimation) setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                }
            }
            .remove(this)
            .commit()
        // popBackStack is asynchronous, so the pop runs after this call returns; the remove above
        // takes the fragment out even if it never had its own back stack entry.
        requireFragmentManager().popBackStack()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // Runs in a separate try, so focus is still restored when the transaction above throws.
    try {
        // Fragment销毁后，返回最近的一个Fragment，还原焦点
        val fragments = requireFragmentManager().fragments
        if (fragments.isNotEmpty()) {
            // Scans from the top down for a fragment with this tag and focuses the one directly
            // beneath it; for fragments [A, B, C] where C has this tag, B gets focus. A match at
            // index 0, or one whose neighbour is not a BaseUCFragment, lets the scan go on
            // downward.
            for (i in fragments.size - 1 downTo 0) {
                if (fragments[i].tag == tag) {
                    if (i - 1 >= 0) {
                        val fragmentPre = fragments[i - 1]
                        if (fragmentPre is BaseUCFragment) {
                            fragmentPre.requestRootViewFocus()
                            return
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Hides without removing, so the fragment keeps its view and state and can be shown again by tag.
 */
fun Fragment.hide() {
    try {
        requireFragmentManager()
            .beginTransaction()
            .hide(this)
            .commit()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Looks in the activity's manager first and then in this fragment's own manager; the first added
 * and hidden match is shown. A match in the activity manager that is visible or not added still
 * lets the second lookup run.
 */
fun Fragment.showFromBackStackByTag(tag: String) {
    try {
        requireActivity().supportFragmentManager.findFragmentByTag(tag)?.let { fragment ->
            if (fragment.isAdded && fragment.isHidden) {
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .show(fragment)
                    .commit()
                return
            }
        }

        requireFragmentManager().findFragmentByTag(tag)?.let { fragment ->
            if (fragment.isAdded && fragment.isHidden) {
                requireFragmentManager().beginTransaction()
                    .show(fragment)
                    .commit()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Reveals the fragment beneath this one. In landscape, a non-empty name is shown directly by tag,
 * and finish = true ends the call with nothing shown. In other cases the previous back stack
 * entry's fragment is shown, but only if this fragment's tag names the top entry; for a stack
 * [login, register] called from the fragment tagged register, a hidden login fragment is shown.
 */
fun Fragment.showPreviousFromBackStack(name: String? = null, finish : Boolean = false) {
    try {
        if (isLandscape()) {
            if (!name.isNullOrEmpty()) {
                showFromBackStackByTag(name)
                return
            }
            if (finish) {
                return
            }
        }

        // A top-level fragment uses the activity manager; a child fragment uses the manager that
        // holds it, which is its parent's child manager.
        val targetFragmentManager = if (parentFragment == null) {
            requireActivity().supportFragmentManager
        } else {
            requireFragmentManager()
        }

        // 如果没有需要回到的Fragment则直接返回
        if (targetFragmentManager.backStackEntryCount < 2) {
            return
        }
        val currentFg =
            targetFragmentManager.getBackStackEntryAt(targetFragmentManager.backStackEntryCount - 1)
                .name
        // 如果调用逻辑错误，则不用反遍历栈了，直接跳出方法
        if (currentFg == null || currentFg != tag) {
            return
        }
        val previousFgTag =
            targetFragmentManager.getBackStackEntryAt(targetFragmentManager.backStackEntryCount - 2)
                .name
        // An entry added without a name cannot be looked up by tag, so it ends the call.
        if (previousFgTag.isNullOrEmpty()) {
            return
        }
        val previousFg =
            targetFragmentManager.findFragmentByTag(previousFgTag)

        // 获取到上一个 Fragment，并show
        if (previousFg != null && previousFg.isHidden) {
            targetFragmentManager
                .beginTransaction()
                .show(previousFg)
                .commit()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
/**
 * Applies one show and any number of hides in a single child transaction, so the switch is seen at
 * once. Hide tags with no fragment are skipped, and a missing showTag returns before any
 * transaction starts. There is no try here, so exceptions from the manager or commit reach the
 * caller.
 */
fun Fragment.showSubFragmentAndHideOthersByTag(showTag: String, vararg hideTags: String) {
    val showFragment = childFragmentManager.findFragmentByTag(showTag) ?: return
    childFragmentManager.beginTransaction().apply {
        show(showFragment)
        hideTags.forEach{
            childFragmentManager.findFragmentByTag(it)?.let {
                hide(it)
            }
        }
    }.commit()
}

/**
 * Hides every child fragment whose tag is found in one transaction; an empty tag list still
 * commits an empty transaction.
 */
fun Fragment.hideFragmentsByTag(vararg tags : String) {
    childFragmentManager.beginTransaction().apply {
        tags.forEach {
            val fragment = childFragmentManager.findFragmentByTag(it)
            fragment?.let {
                hide(fragment)
            }
        }
    }.commit()
}

/**
 * Puts the same immersive flags as fullScreen on the activity window; the check skips the call
 * while the fragment is not added, so requireActivity is never reached then.
 */
fun Fragment.hideNavigation() {
    try {
        if (!isAdded) {
            return
        }
        requireActivity().window.decorView.apply {
            systemUiVisibility = (SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_FULLSCREEN
                    or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    } catch (ignore: Exception) {
        ignore.printStackTrace()
    }
}

/**
 * Drops HIDE_NAVIGATION and IMMERSIVE_STICKY but keeps the fullscreen layout flags, so the
 * navigation bar comes back while content still lays out behind it. The flags go to both the decor
 * view and this fragment's root view.
 */
fun Fragment.showNavigation() {
    try {
        requireActivity().findViewById<View>(android.R.id.navigationBarBackground)?.apply {
            visibility = View.VISIBLE
        }
        requireActivity().window.decorView.apply {
            systemUiVisibility = (SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_FULLSCREEN)
        }
        view?.apply {
            systemUiVisibility = (SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_FULLSCREEN)
        }
    } catch (ignore: Exception) {
        ignore.printStackTrace()
    }
}

/**
 * Commits the current autofill context, which lets the system offer to save the entered values;
 * does nothing below Android O or when autofill is off, and errors are only logged.
 */
fun Fragment.showSaveAutofillDialog() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val autofillManager = activity?.getSystemService(AutofillManager::class.java)
            if (autofillManager?.isEnabled == true) {
                autofillManager.commit()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

/**
 * Cancels the autofill context, so no save prompt appears for the values entered; same version and
 * enabled checks as showSaveAutofillDialog.
 */
fun Fragment.cancelSaveAutofillDialog() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val autofillManager = activity?.getSystemService(AutofillManager::class.java)
            if (autofillManager?.isEnabled == true) {
                autofillManager.cancel()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

/**
 * Returns null when the fragment has no view yet or the id is not found; T is taken from the call
 * site unchecked, so a wrong type fails where the result is used.
 */
fun <T : View> Fragment.findView(@IdRes id: Int): T? {
    view?.apply {
        return findViewById(id)
    }
    return null
}

/**
 * Hides the keyboard through the activity's decor view, skipped when there is no activity or
 * window; failures are ignored.
 */
fun Fragment.closeInput() {
    try {
        if (activity?.window != null) {
            AppUtil.closeInputMethod(requireActivity().window.decorView)
        }
    } catch (ignore: Exception) {

    }
}

fun Fragment.openInput(view: View?) {
    try {
        // Returns only when both the view and the activity window are null; otherwise the view is
        // passed on unchanged.
        view ?: activity?.window ?: return
        AppUtil.openInputMethod(view)
    } catch (ignore: Exception) {
    }
}

/**
 * Asks the input method manager to restart input on the view, so the keyboard picks up changed
 * input settings. The manager is the system service named by StringFog.decrypt; a null view, a
 * missing activity or a failed cast makes this a no-op.
 */
fun Fragment.restartInput(view: View?) {
    view?.let {
        try {
            (activity?.getSystemService(StringFog.decrypt("")) as? InputMethodManager)?.restartInput(
                view
            )
        } catch (ignore: Exception) {
        }
    }
}

/**
 * Shows a short no-signal toast and returns false when NetWorkUtil reports no connection, so
 * callers can guard a request with one check.
 */
fun Fragment.isNetworkConnected(): Boolean {
    if (!NetWorkUtil.isConnected()) {
        ToastUtil.showToastShort(requireActivity(), getStringById(R.string.sdk_hint_no_signal))
        return false
    }
    return true
}

/**
 * 延迟回调,Fragment仍附着于Activity时才执行action
 */
fun Fragment.postDelayed(
    delayTime: Long,
    action: () -> Unit,
    helper: RunnableTaskHelper? = null
): Runnable {
    // The wrapper checks activity when it runs, so an action posted before the fragment detaches
    // is skipped.
    val runnableTask = Runnable {
        if (activity != null) {
            action.invoke()
        }
    }
    // Registering before posting lets removeCallbacks cancel the task; without a view nothing is
    // posted, yet the Runnable is still registered and returned.
    helper?.addRunnable(runnableTask)
    view?.postDelayed(runnableTask, delayTime)
    return runnableTask
}

/**
 * 通过此方法remove callback
 * @param helper               需要remove Callback的task所在的Fragment的helper
 * @param runnableTask         需要remove的task
 */
fun Fragment.removeCallback(helper: RunnableTaskHelper, runnableTask: Runnable) {
    // Cancels one task and drops every helper entry that points to it. Entries are collected first
    // because removing from the list while iterating it would throw
    // ConcurrentModificationException. Without a view the helper is left unchanged.
    view?.apply {
        val list = mutableListOf<WeakReference<Runnable>>()
        helper.getRunnables().forEach {
            if (it.get() == runnableTask) {
                removeCallbacks(runnableTask)
                list.add(it)
            }
        }
        helper.getRunnables().removeAll(list)
    }
}

/**
 * Cancels every task that is still reachable and then empties the helper; entries already cleared
 * by the garbage collector are skipped. The helper is cleared only when the view exists.
 */
fun Fragment.removeCallbacks(helper: RunnableTaskHelper) {
    view?.let { itView ->
        for (run in helper.getRunnables()) {
            run.get()?.let {
                itView.removeCallbacks(it)
            }
        }
        helper.getRunnables().clear()
    }
}

/**
 * True only if this fragment's manager holds a fragment with the tag and that fragment is
 * currently added.
 */
fun Fragment.isAddedFragmentByTag(tag: String): Boolean {
    val fragment = requireFragmentManager().findFragmentByTag(tag)
    return fragment != null && fragment.isAdded
}
