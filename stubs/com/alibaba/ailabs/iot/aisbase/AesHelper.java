package com.alibaba.ailabs.iot.aisbase;

// Stand-in for the BLE SDK (not served): AES with the session key set by setKey; CBC uses a zero IV.

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {
    private static final AesHelper INSTANCE = new AesHelper();
    private byte[] key;

    public static AesHelper getInstance() {
        return INSTANCE;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    /** The encrypted bytes, or null when there is no key or the cipher fails. */
    public byte[] encrypt(String transformation, byte[] data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            if (transformation.contains("/CBC/")) {
                cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(new byte[16]));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, spec);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
