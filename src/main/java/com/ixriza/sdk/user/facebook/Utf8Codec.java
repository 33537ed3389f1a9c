package com.ixriza.sdk.user.facebook;

import com.google.android.gms.internal.drive.zzkq;

public final class Utf8Codec {

    /**
     * Returns true if the given byte is the UTF-8 encoding of the ASCII character range.
     */
    public static boolean isAsciiChar(byte b) {
        // Byte comparisons here are signed, so b >= 0 means 0x00 to 0x7F.
        return isAscii(b);
    }

    /**
     * Returns true if the given byte, read unsigned, lies in 0x80 to 0xDF.
     */
    public static boolean isThreeByteLeadChar(byte b) {
        return isThreeByteLead(b);
    }

    /**
     * Returns true if the given byte, read unsigned, lies in 0x80 to 0xEF.
     */
    public static boolean isFourByteLeadChar(byte b) {
        return isFourByteLead(b);
    }

    /**
     * Decodes one byte of UTF-8 to a char at the given sequence of chars at the given
     * offset.
     */
    public static void decodeSingleByteAt(byte b1, char[] charArray, int start) {
        decodeSingleByte(b1, charArray, start);
    }

    /**
     * Decodes two bytes of UTF-8 to a char at the given sequence of chars at the given
     * offset.
     */
    public static void decodeTwoBytes(byte b1, byte b2, char[] charArray, int start) throws zzkq {
        decodeTwoBytesChecked(b1, b2, charArray, start);
    }

    /**
     * Decodes three bytes of UTF-8 to a char at the given sequence of chars at the given
     * offset.
     */
    public static void decodeThreeBytes(byte b1, byte b2, byte b3, char[] charArray, int start)
            throws zzkq {
        decodeThreeBytesChecked(b1, b2, b3, charArray, start);
    }

    /**
     * Decodes four bytes of UTF-8 to a surrogate pair at the given sequence of chars at the
     * given offset.
     */
    public static void decodeFourBytes(byte b1, byte b2, byte b3, byte b4, char[] charArray, int start)
            throws zzkq {
        decodeFourBytesChecked(b1, b2, b3, b4, charArray, start);
    }

    /**
     * Decodes one byte of UTF-8 to a char.
     */
    public static void decodeSingleByte(byte b1, char[] charArray, int position) {
        // Only for bytes 0x00 to 0x7F; a negative byte would widen to a char of 0xFF80 or above.
        charArray[position] = (char) b1;
    }

    /**
     * Decodes two bytes of UTF-8 to a char.
     */
    public static void decodeTwoBytesChecked(byte b1, byte b2, char[] charArray, int position)
            throws zzkq {
        // A lead byte of at least 0xC2 rules out overlong encodings.
        if (b1 < (byte) 0xC2 || isInvalidContinuation(b2)) {
            // Signed comparison, so 0xC0, 0xC1 and bytes 0x80 to 0xBF are all rejected. Example:
            // C3 A9 gives 0xE9.
            throw zzkq.zzdn();
        }

        charArray[position] = (char) (((b1 & 0x1F) << 6) | (b2 & 0x3F));
    }

    /**
     * Decodes three bytes of UTF-8 to a char.
     */
    public static void decodeThreeBytesChecked(byte b1, byte b2, byte b3, char[] charArray,
                                                int position) throws zzkq {
        // E0 with b2 below A0 is overlong. ED with b2 of A0 or more would encode a surrogate. The
        // continuation check runs first, so these signed comparisons only see bytes 0x80 to 0xBF.
        if (isInvalidContinuation(b2)
                || (b1 == (byte) 0xE0 && b2 < (byte) 0xA0)
                || (b1 == (byte) 0xED && b2 >= (byte) 0xA0)
                || isInvalidContinuation(b3)) {
            throw zzkq.zzdn();
        }

        // Example: E2 82 AC gives 0x20AC.
        charArray[position] =
                (char)
                        (((b1 & 0x0F) << 12)
                                | ((b2 & 0x3F) << 6)
                                | (b3 & 0x3F));
    }

    /**
     * Decodes four bytes of UTF-8 to a surrogate pair.
     */
    public static void decodeFourBytesChecked(
            byte b1, byte b2, byte b3, byte b4, char[] charArray, int position) throws zzkq {
        // Rejects an F0 lead with b2 below 0x90, and any lead of F4 with b2 of 0x90 or more, or
        // above F4.
        if (isInvalidContinuation(b2)
                // Compact check that the code point lies in planes 1 to 16.
                || (((b1 << 28) + (b2 - (byte) 0x90)) >> 30) != 0
                || isInvalidContinuation(b3)
                || isInvalidContinuation(b4)) {
            throw zzkq.zzdn();
        }

        // Writes two chars, so position + 1 must be in bounds. Adding 55232 (0xD7C0) also removes
        // the 0x10000 offset. Example: U+1F600 gives 0xD83D, 0xDE00.
        int codepoint =
                ((b1 & 0x07) << 18)
                        | ((b2 & 0x3F) << 12)
                        | ((b3 & 0x3F) << 6)
                        | (b4 & 0x3F);

        // High and low surrogate of the code point.
        charArray[position] = (char) ((codepoint >>> 10) + 55232);
        charArray[position + 1] = (char) ((codepoint & 0x3FF) + 56320);
    }

    /**
     * Returns whether the byte is not a valid continuation of the form '10XXXXXX'.
     */
    public static boolean isInvalidContinuation(byte b) {
        // Continuation bytes are -128 to -65 as signed bytes. ASCII bytes are positive and so are
        // rejected too.
        return b > (byte) 0xBF;
    }

    /**
     * Returns whether the byte is an ASCII character.
     */
    public static boolean isAscii(byte b) {
        return b >= 0;
    }

    /**
     * Returns whether the byte, read unsigned, lies in 0x80 to 0xDF.
     */
    public static boolean isThreeByteLead(byte b) {
        return b < (byte) 0xE0;
    }

    /**
     * Returns whether the byte, read unsigned, lies in 0x80 to 0xEF.
     */
    public static boolean isFourByteLead(byte b) {
        return b < (byte) 0xF0;
    }
}
