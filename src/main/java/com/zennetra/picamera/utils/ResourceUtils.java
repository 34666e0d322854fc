package com.zennetra.picamera.utils;

import android.content.Context;

/**
 * Looks resources up by name.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The id of the raw resource with this name (without extension), or 0 when there is none.
     */
    public static int getRawResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
