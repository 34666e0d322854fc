package com.zennetra.picamera.utils;

import android.view.animation.Interpolator;

/**
 * App-wide constants: the interpolator of the loading spinners and the client types of the call
 * devices (TVs and call rooms) as the server names them.
 */
public class AppConstants {
    public static final Interpolator DEFAULT_INTERPOLATOR = SkyConstants.LOADING_ANIMATION_INTERPOLATOR;

    public enum CallMode {
        OTT("OTT"),
        CALLROOM("CALLROOM"),
        CALLROOMFRIEND("CALLROOMFRIEND");

        private final String value;

        CallMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
