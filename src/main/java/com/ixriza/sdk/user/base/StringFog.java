package com.ixriza.sdk.user.base;

/**
 * Hidden-string helper of the user modules. The texts are left empty in the sources and there is
 * no decoder: the given text comes back unchanged.
 */
public final class StringFog {

    public static String decrypt(String data) {
        return data;
    }
}
