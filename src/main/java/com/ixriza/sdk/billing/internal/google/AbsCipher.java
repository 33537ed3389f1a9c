package com.ixriza.sdk.billing.internal.google;

/**
 * Hidden-string helper of the restore flow. The texts are left empty in the sources and there is
 * no decoder: the given text comes back unchanged.
 */
public final class AbsCipher {

    public static String decrypt(String text) {
        return text;
    }
}
