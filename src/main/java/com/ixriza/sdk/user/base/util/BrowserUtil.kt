/*
 * Decides whether Facebook login can go ahead on this device. isSupportFBLogin checks three things
 * in turn and stops at the first match: the WSA product marker, then the package of the default
 * browser against FB_SUPPORT_THIRD_BROWSER, then whether any package in FB_SUPPORT is installed.
 * getDefaultBrowser and isWSA supply the first two checks, and the two arrays hold the fixed
 * package lists.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import com.ixriza.sdk.user.base.StringFog
import kotlin.jvm.JvmStatic

object BrowserUtil {
    private val FB_SUPPORT = arrayOf(
        StringFog.decrypt(
            "K2En6TpimpjqZi6FKm3EPu9mnren\n" +
                    "MXWkd\n"
        ),
        StringFog.decrypt("K2En6TpimpjqZi6FKm3EPu9mA=="),
        StringFog.decrypt("K2En6TpimpjqZi6FZzr3\n"),
        StringFog.decrypt("K2En6TpimpjqZi6FZzrINf6pqr4h\n")
    )

    /**
     * Returns null when the intent resolves to no activity. On API 33 and above the flag-object
     * overload is used, because the int-flag overload is deprecated there.
     */
    private fun getDefaultBrowser(activity: Activity): String? {
        val uri = Uri.parse(StringFog.decrypt("K2En6TpimpjqZi6F"))
        val intent = Intent(StringFog.decrypt("KCMkPSs3dnEPUafPkEU="), uri)
        val info: ResolveInfo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.packageManager.resolveActivity(
                intent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
            )
        } else {
            activity.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        }
        return info?.activityInfo?.packageName
    }

    /**
     * Matches a fixed substring within Build.PRODUCT, not the whole value.
     */
    fun isWSA(): Boolean {
        return Build.PRODUCT.contains(StringFog.decrypt(
            "KSQ4PzM9XWg1\n" +
                    "djY=\n"
        ))
    }

    private val FB_SUPPORT_THIRD_BROWSER = arrayOf(
        StringFog.decrypt("K3Qp2CVTB8I3fCw=\n"),
        StringFog.decrypt("KmA6B5n3nvO9fTY=\n"),
        StringFog.decrypt("KT4pG9uWn/W5ZSogTg==\n"),
        StringFog.decrypt("K2IpO5vos+GCbSoyB4c=\n"),
        StringFog.decrypt("KzE=\n"),
        StringFog.decrypt("J0UsLsf99YyFcA==\n")
    )

    @JvmStatic
    fun isSupportFBLogin(activity: Activity): Boolean {
        if (isWSA()) {
            return true
        }
        // A null package name skips the browser list and falls through to the installed-package
        // scan.
        val packageName = getDefaultBrowser(activity)
        if (packageName != null) {
            for (str in FB_SUPPORT_THIRD_BROWSER) {
                // The list entry must contain the browser package, not the reverse. So a package
                // name that is a substring of an entry also matches.
                if (str.contains(packageName)) {
                    return true
                }
            }
        }
        for (str in FB_SUPPORT) {
            // A missing package throws NameNotFoundException. That is logged, and the loop moves
            // on to the next entry instead of failing.
            try {
                val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.packageManager.getPackageInfo(
                        str, PackageManager.PackageInfoFlags.of(
                            PackageManager.GET_META_DATA.toLong()
                        )
                    )
                } else {
                    activity.packageManager.getPackageInfo(str, PackageManager.GET_META_DATA)
                }
                if (packageInfo != null) {
                    return true
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        // Reached only when no check matched, including when FB_SUPPORT is empty.
        return false
    }
}
