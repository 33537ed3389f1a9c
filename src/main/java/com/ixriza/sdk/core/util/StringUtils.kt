/*
 * Provides string helpers for turning null into empty text, for AES/CBC encryption and decryption
 * keyed from IxriZaDaemonUtil.getOriginAppKey(), and for wrapping text in left-to-right marks when
 * IxriZaCore.isRTL() is true. encrypt outputs Base64 without line wraps and decrypt decodes that
 * same form, so the two round-trip.
 */
package com.ixriza.sdk.core.util

import android.util.Base64
import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil
import com.ixriza.sdk.core.IxriZaCore
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun String?.convertNullToEmpty() = if (this.isNullOrEmpty()) "" else this

/**
 * 加密方法
 */
@Throws(Exception::class)
fun String?.encrypt(): String {
    val key = IxriZaDaemonUtil.getOriginAppKey()
    // The key check runs before the input check, so even null input throws when no key is
    // available.
    if (key.isNullOrEmpty()) {
        throw Exception("key is null")
    }
    if (this.isNullOrEmpty()) {
        return ""
    }
    // The first 16 characters become the AES key and the last 16 the IV, so a key shorter than 16
    // characters makes substring throw, and a 16-character key uses the same text for both.
    val seed = key.substring(0, 16)
    val iv = key.substring(key.length - 16)
    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    val keySpec = SecretKeySpec(seed.toByteArray(charset("UTF-8")), "AES")
    val ivSpec = IvParameterSpec(iv.toByteArray(charset("UTF-8")))
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
    val encrypted = cipher.doFinal(this.toByteArray(charset("UTF-8")))
    val data = Base64.encode(encrypted, Base64.NO_WRAP)
    return String(data)
}

/**
 * 解密方法
 */
fun String?.decrypt(): String {
    val key = IxriZaDaemonUtil.getOriginAppKey()
    if (key.isNullOrEmpty()) {
        throw Exception("key is null")
    }
    if (this.isNullOrEmpty()) {
        return ""
    }
    val seed = key.substring(0, 16)
    val iv = key.substring(key.length - 16)
    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    val keySpec = SecretKeySpec(seed.toByteArray(charset("UTF-8")), "AES")
    val ivSpec = IvParameterSpec(iv.toByteArray(charset("UTF-8")))
    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
    val decoded = Base64.decode(this, Base64.NO_WRAP)
    val result = cipher.doFinal(decoded)
    return String(result, Charset.forName("UTF-8"))
}

/**
 * 在RTL语言中强制使用LTR显示
 * LRM with  '\u200E'
 */
fun String?.forceLTRInRTLLanguage() : String {
    if (this.isNullOrEmpty()) {
        return ""
    }else{
        // Under RTL, "12:30" becomes LRM + "12:30" + LRM.
        return if(IxriZaCore.isRTL()) {
            '\u200e' + this + '\u200e'
        }else {
            this
        }

    }
}
