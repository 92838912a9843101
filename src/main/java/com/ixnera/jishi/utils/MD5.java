/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, or null if the
 * algorithm or charset is unavailable.
 */
package com.ixnera.jishi.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名.
 */
public class MD5 {
    /**
     * @return 32 位小写十六进制的 MD5 (UTF-8)
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so byte 0x0A alone would give "a"; the added zero
            // keeps every byte two characters, 32 in all.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
