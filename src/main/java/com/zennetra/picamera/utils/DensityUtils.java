package com.zennetra.picamera.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversion with the system display metrics.
 */
public class DensityUtils {
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
