package com.ixriza.sdk.billing.internal.google;

import com.ixriza.sdk.user.facebook.CryptoHelper;

/**
 * Cipher for the google channel's data.
 * Can only decrypt data that was encrypted by this class.
 */
public final class GoogleCipher {

    private static final String CIPHER_MARK = "billing-google";

    public static final CryptoHelper cipher = new CryptoHelper();

    /**
     * Decrypts a string.
     *
     * @param s must be encrypted by the {@link #encrypt(String)} method.
     */
    public static String decrypt(String s) {
        return cipher.decrypt(s, CIPHER_MARK);
    }

    /**
     * Encrypts a string, which can be decrypted by the {@link #decrypt(String)} method.
     */
    public static String encrypt(String s) {
        return cipher.encrypt(s, CIPHER_MARK);
    }

    public static boolean isOverflow(String version) {
        return cipher.overflow(version, CIPHER_MARK);
    }
}
