/*
 * Computes a signature by appending the key to the data, MD5-hashing the UTF-8 bytes, and
 * hex-encoding the 16-byte digest as 32 lower-case characters.
 */
package com.zennetra.picamera.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures: the lower-case hex MD5 of the data followed by the signing key.
 */
public class SignUtils {

    public static String sign(String data, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((data + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, which prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not expected.
            throw new IllegalStateException(e);
        }
    }

    public static String getMd5(String data, String key) {
        return sign(data, key);
    }
}
