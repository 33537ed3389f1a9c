/*
 * A callable action that opens a route on the fragment's activity, choosing one of two fixed paths
 * by whether the fragment is in landscape.
 */
package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.isLandscape

private class OpenRouteAction(private val fragment: CloseSecurityPwdByMobileFragment) : () -> Unit {

    override operator fun invoke() {
        val path = if (fragment.isLandscape()) {
            StringFog.decrypt("")
        } else {
            StringFog.decrypt("")
        }
        RouteUtil.open(fragment.requireActivity(), path)
    }
}
