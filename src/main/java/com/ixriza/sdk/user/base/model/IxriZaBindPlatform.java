/*
 * Holds one linked platform account's user data: a platform code, user id, name, avatar and an
 * extension string, each read and written through plain getters and setters. The extension can be
 * set directly or built as JSON from a map, and toString joins every field into one line of text.
 */
package com.ixriza.sdk.user.base.model;

import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.StringFog;

import java.util.Map;

public class IxriZaBindPlatform {
    @IxriZaAccountPlatform
    private int platformCode;
    private String userId;
    private String userName;
    private String userAvatar;
    private String extension;

    public String getExtension() {
        return extension;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * A null map leaves the current extension as it was, and so does a serialization failure,
     * which is only logged.
     */
    public void setExtensionFromMap(Map<String, Object> extras) {
        if (extras != null) {
            try {
                this.extension = GsonUtil.toJsonStr(extras);
            } catch (Throwable throwable){
                LogUtil.e(Log.getStackTraceString(throwable));
            }

        }
    }

    public void setPlatformCode(int platformCode) {
        this.platformCode = platformCode;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Each decrypted label precedes a field, each string field is followed by a single quote,
        // and null fields appear as "null".
        return StringFog.decrypt("") +
                        platformCode +
                        StringFog.decrypt("") +
                        userId + '\'' +
                        StringFog.decrypt("") +
                        userName + '\'' +
                        StringFog.decrypt("") +
                        userAvatar + '\'' +
                        StringFog.decrypt("") +
                        extension + '\'' +
                        '}';
    }
}
