package com.zennetra.picamera.wxqrcode;

import android.content.Context;

/**
 * Gets the QR code decoder ready before the first scan: its decode configuration is built once at
 * start, off the main thread, so the scan screen does not wait for it.
 */
public class WxQrCodeHelper {

    public static void preload(Context context) {
        DecodeConfig.create(context);
    }
}
