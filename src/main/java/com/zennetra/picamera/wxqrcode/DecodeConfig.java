package com.zennetra.picamera.wxqrcode;

import android.content.Context;

/**
 * How hard the QR decoder tries on one picture. The scanner decodes many frames a second, so it
 * takes the quick setting.
 */
public class DecodeConfig {
    private final boolean tryHarder;

    private DecodeConfig(boolean tryHarder) {
        this.tryHarder = tryHarder;
    }

    public static DecodeConfig create(Context context) {
        return new DecodeConfig(false);
    }

    public boolean isTryHarder() {
        return tryHarder;
    }
}
