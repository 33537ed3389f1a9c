package com.ixriza.sdk.flutter.core

import com.ixriza.sdk.core.IxriZaCore

object Utils {

    /**
     * Whether the SDK's version is below targetVersion, comparing the dotted numbers one by one
     * (a missing part counts as 0). An unparsable version counts as not before.
     */
    @JvmStatic
    fun sdkVersionBefore(targetVersion: String): Boolean {
        return try {
            val ver = IxriZaCore.getSdkVersion().split(".").map { it.trim().toInt() }
            val tarVer = targetVersion.split(".").map { it.trim().toInt() }
            for (i in 0 until maxOf(ver.size, tarVer.size)) {
                val a = ver.getOrElse(i) { 0 }
                val b = tarVer.getOrElse(i) { 0 }
                if (a != b) return a < b
            }
            false
        } catch (e: Exception) {
            false
        }
    }
}
