/*
 * Opens a route taken from its launch intent through RouteUtil, and then stays open only while it
 * hosts unhidden BaseFragment instances. The fragment callbacks are registered after the route has
 * been opened. Each destroyed fragment triggers a rescan of the hosted fragments. Activity results
 * are forwarded by reflection to a method found by name on a class loaded at runtime.
 */
package com.ixriza.sdk.user.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixriza.sdk.core.widget.activity.BaseActivity
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.RouteUtil

class UCProxyActivity : BaseActivity() {

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty route.
        val route = intent.getStringExtra(StringFog.decrypt("")) ?: ""
        RouteUtil.open(
            this,
            route,
            intent.getBundleExtra(StringFog.decrypt("")),
            false
        )
        // false means only fragments of this manager are reported, not child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
    }

    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        // When no unhidden BaseFragment is left among the remaining fragments, the activity
        // finishes, so hidden or non-BaseFragment fragments do not keep it open.
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            val fragmentActive: MutableList<Fragment> = ArrayList()
            for (fragment in supportFragmentManager.fragments) {
                if (!fragment.isHidden && fragment is BaseFragment) {
                    fragmentActive.add(fragment)
                }
            }
            if (fragmentActive.isEmpty()) {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing class or method, or a failure inside the call, is only printed and does not
        // reach the caller.
        runCatching {
            val clazz = Class.forName(StringFog.decrypt(""))
            val method = clazz.getMethod(
                StringFog.decrypt(""),
                Int::class.java, Int::class.java, Intent::class.java
            )
            method.invoke(clazz, requestCode, resultCode, data)
        }.onFailure { it.printStackTrace() }
    }
}
