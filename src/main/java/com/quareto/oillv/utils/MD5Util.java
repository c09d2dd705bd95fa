/*
 * Hashes strings with MD5 and returns lowercase hex; TwoMD5 hashes the hex text of a first hash a
 * second time.
 */
package com.quareto.oillv.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具
 */
public class MD5Util {

    /** 32 位小写十六进制 MD5 */
    public static String MD5(String s) {
        try {
            // The string is hashed as UTF-8 bytes, so the same text gives the same digest on any
            // device's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops the signed byte from sign-extending: byte -1 becomes 255
                // and prints as "ff". The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The checked exceptions are wrapped because every Java platform must provide both MD5
            // and UTF-8.
            throw new IllegalStateException(e);
        }
    }

    /** 两次 MD5 */
    public static String TwoMD5(String s) {
        // The second pass hashes the 32-character lowercase hex string from the first pass, not
        // the raw digest bytes.
        return MD5(MD5(s));
    }
}
