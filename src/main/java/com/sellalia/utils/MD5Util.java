/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits; null input or a missing MD5
 * algorithm gives an empty string.
 */
package com.sellalia.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text as 32 lowercase hex digits.
 */
public final class MD5Util {

    private MD5Util() {
    }

    public static String toMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift keeps a negative byte's high nibble in 0–15: byte 0xA3
                // (-93) appends 'a' then '3'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            L.e("MD5Util", e.getMessage());
            return "";
        }
    }
}
