package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.zennetra.picamera.R;

/**
 * Check row of the settings screens; the same row as CheckSettingItemView3 under the name these
 * layouts use. Without a setting_layout attribute it uses the standard check row layout.
 */
public class CheckSettingItemView extends CheckSettingItemView3 {
    public CheckSettingItemView(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.B1_CheckSettingItemDefaults), attrs);
    }
}
