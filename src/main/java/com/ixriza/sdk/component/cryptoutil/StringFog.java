package com.ixriza.sdk.component.cryptoutil;

import com.ixriza.sdk.user.facebook.CryptoHelper;

/**
 * String encryption helpers that always use the same fixed key.
 */
public final class StringFog {
  /**
   * One helper instance is shared by every call.
   */
  private static final CryptoHelper IMPL = new CryptoHelper();

  /**
   * Decrypts the string data with the fixed key.
   *
   * @param data the string data to decrypt.
   * @return the decrypted string data.
   */
  public static String decrypt(String data) {
    // All three methods pass the same key literal, so keep them identical when changing it.
    return IMPL.decrypt(data, "STRINGFOG_KEY");
  }

  /**
   * Encrypts the string data with the fixed key.
   *
   * @param data the string data to encrypt.
   * @return the encrypted string data.
   */
  public static String encrypt(String data) {
    return IMPL.encrypt(data, "STRINGFOG_KEY");
  }

  public static boolean overflow(String data) {
    return IMPL.overflow(data, "STRINGFOG_KEY");
  }
}
