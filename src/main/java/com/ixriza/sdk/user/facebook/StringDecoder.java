package com.ixriza.sdk.user.facebook;

/**
 * Hidden-string helper. The texts are left empty in the sources and there is no decoder: the
 * given text comes back unchanged.
 */
public final class StringDecoder {

    public static String decode(String text) {
        return text;
    }

    public static String getString(String text) {
        return text;
    }
}
