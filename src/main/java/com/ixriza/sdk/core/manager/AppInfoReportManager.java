/*
 * Reads the signing certificates of the app's own package and hashes each with SHA-1 into
 * uppercase hex. It then logs the package name with the list of digests. The class is a static
 * utility only, and its private constructor blocks instances.
 */
package com.ixriza.sdk.core.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports facts about the game's package to the SDK's log.
 */
public final class AppInfoReportManager {

    private AppInfoReportManager() {
    }

    /**
     * Logs the SHA-1 of each certificate the game's package is signed with ("common", "appSign").
     * A package that can't be read is logged as an error instead.
     */
    public static void reportSign(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            // From API 28, signing info replaces the deprecated signatures field;
            // getApkContentsSigners gives the certificates the APK is currently signed with.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                // A null signingInfo leaves the digest list empty.
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            List<String> digests = new ArrayList<>();
            if (signatures != null) {
                for (Signature signature : signatures) {
                    digests.add(sha1(signature.toByteArray()));
                }
            }
            Map<String, Object> tags = new HashMap<>(2);
            tags.put("packageName", context.getPackageName());
            // The list is logged as its toString: two certificates give "[<hex1>, <hex2>]" and
            // none gives "[]".
            tags.put("sign", digests.toString());
            IxriZaLogger.logInfo("common", "appSign", tags);
        } catch (Exception e) {
            // Any failure, such as a missing package or digest algorithm, is logged, so reporting
            // never throws to the caller.
            IxriZaLogger.logError("common", e);
        }
    }

    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            // Each byte becomes two uppercase hex digits, so a 20-byte SHA-1 gives 40 characters.
            // %02X keeps leading zeros (0x0A prints as "0A") and prints a negative byte such as -1
            // as "FF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
