/*
 * Encrypts a UTF-8 string with DES in CBC mode and PKCS5 padding, returning Base64 without line
 * breaks.
 */
package com.ixnera.jishi.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码的 DES 加密 (服务端约定的协议): DES/CBC/PKCS5Padding, key 的前 8 字节同时作密钥和 IV,
 * 结果为 Base64 (NO_WRAP).
 */
public class Des2 {
    public static String encrypt(String plain, String key) throws Exception {
        // Takes the key's first 8 UTF-8 bytes, padding a shorter key with zero bytes; the same
        // array is key and IV, so equal inputs always give equal output.
        byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
