package com.zennetra.picamera.skyhttp;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Credentials of the vendor's northbound interface.
 */
public class SkyClientUtils {
    /** HTTP Basic authorization value of the app key and its secret. */
    public static String northboundInterfaceAuthoritation(String appKey, String appSecret) {
        String credentials = appKey + ":" + appSecret;
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
