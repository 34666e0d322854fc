package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Volume row of the sound settings: a title over a volume slider.
 */
public class SoundSettingItemView extends SeekBarSettingItemView {
    public SoundSettingItemView(Context context) {
        super(context);
    }

    public SoundSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
