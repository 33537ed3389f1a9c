package com.ixriza.sdk.billing.internal.util;

import android.util.Base64;

import com.ixriza.sdk.billing.internal.BillingConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodings of billing data: AES for cached orders (Base64 of IV + cipher text, AES-128-CBC with
 * a key derived from the key text by SHA-256), and a XOR + Base64 form for the store's account id.
 */
public final class CryptUtil {

    private static final int IV_LENGTH = 16;

    public static String aesEncrypt(String value, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Decrypts what aesEncrypt made with the billing key; "" when it can't. */
    public static String aesDecrypt(String value) {
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(BillingConstants.KEY),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** XOR with the billing key, then Base64; "" when the result is longer than maxLength. */
    public static String xorEncryptWithBase64(String text, int maxLength) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] key = BillingConstants.KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; key.length > 0 && i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        String encoded = Base64.encodeToString(data, Base64.NO_WRAP);
        return encoded.length() > maxLength ? "" : encoded;
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
