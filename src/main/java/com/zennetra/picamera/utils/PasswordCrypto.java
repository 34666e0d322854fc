package com.zennetra.picamera.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * How account passwords leave the phone: never as typed, but as encode(digest(text)), the MD5
 * digest of the UTF-8 text written as lower-case hex.
 */
public class PasswordCrypto {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private PasswordCrypto() {
    }

    public static byte[] digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }
}
