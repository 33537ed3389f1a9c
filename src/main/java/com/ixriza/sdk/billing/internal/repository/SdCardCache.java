/*
 * Keeps each record as a file in a per-app directory on external storage, using SdCardUtil for the
 * file work. Reads, writes and deletes happen only below Android 10 and when a permission is
 * granted; otherwise query returns an empty string and save and delete do nothing. Listing keys is
 * not gated this way, and autoClear does nothing.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;
import android.os.Build;

import com.ixriza.sdk.component.permission.PermissionUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;
import com.ixriza.sdk.user.facebook.StringDecoder;

import java.io.File;
import java.util.Set;

public class SdCardCache implements ICache {

    public Context context;

    public String directory;

    public SdCardCache(Context context) {
        this.context = context;
        // The path is an MD5 hash of the package name plus a suffix, then a separator and a
        // subfolder, so each package gets its own folder.
        directory = EncryptUtil.md5(context.getPackageName() + StringDecoder.decode(""))
                + File.separator
                + StringDecoder.decode("");
    }

    public final boolean isAvailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && PermissionUtil.isPermissionGranted(context, StringDecoder.decode(""));
    }

    @Override
    public final void delete(String key) {
        if (isAvailable()) {
            SdCardUtil.deleteFromSd(directory, key);
        }
    }

    @Override
    public void autoClear(int day) {
        // no operation
    }

    @Override
    public final String query(String key) {
        String value = "";

        if (isAvailable()) {
            value = SdCardUtil.readFromSd(directory, key, null);
        }

        return value;
    }

    @Override
    public Set<String> queryAllKeys() {
        return SdCardUtil.getAllFileNamesFromSd(directory);
    }

    @Override
    public final void save(String key, String value) {
        if (isAvailable()) {
            SdCardUtil.saveToSd(directory, key, value, null);
        }

    }
}
