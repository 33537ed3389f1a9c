package com.ixriza.sdk.user.base;

/**
 * Hidden strings of the user modules; same key as component.cryptoutil.StringFog.
 */
public final class StringFog {
    public static String decrypt(String data) {
        return com.ixriza.sdk.component.cryptoutil.StringFog.decrypt(data);
    }
}
