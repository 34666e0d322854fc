package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Check row of the settings screens; the same row as CheckSettingItemView3 under the name these
 * layouts use.
 */
public class CheckSettingItemView2 extends CheckSettingItemView3 {
    public CheckSettingItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
