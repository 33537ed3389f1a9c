package com.ixriza.sdk.user.facebook;

/**
 * Cipher behind StringFog and GoogleCipher's hidden strings. The texts are left empty in the
 * sources and there is no working cipher: every text comes back unchanged.
 */
public final class CryptoHelper {

    public String decrypt(String data, String key) {
        return data;
    }

    public String encrypt(String data, String key) {
        return data;
    }

    /** Whether data is too long to encode; an unchanged text never is. */
    public boolean overflow(String data, String key) {
        return false;
    }
}
