package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zennetra.picamera.view.BasePlayerLayout;

/**
 * Player layout of the four-window mode; its controllers are registered and shown like those of
 * the single player layout.
 */
public class NVRFourPlayerLayout extends BasePlayerLayout {

    public NVRFourPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
