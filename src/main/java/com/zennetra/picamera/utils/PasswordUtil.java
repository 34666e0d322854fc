package com.zennetra.picamera.utils;

import android.util.Base64;

import com.sky.clientcommon.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device password before it is sent to a LAN camera (3DES, ECB, PKCS5 padding,
 * Base64 result).
 */
public class PasswordUtil {
    private static final String TAG = "PasswordUtil";
    // The key shared with the camera firmware; like the other secrets it is not in the tree.
    private static final String DEVICE_KEY = "YOUR_DEVICE_3DES_KEY";

    private PasswordUtil() {
    }

    /**
     * Returns null when the text is null or encryption fails.
     */
    public static String encryptBy3des(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] key = Arrays.copyOf(DEVICE_KEY.getBytes(StandardCharsets.UTF_8), 24);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error(TAG, "encryptBy3des:" + e);
            return null;
        }
    }
}
