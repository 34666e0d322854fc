package com.zennetra.picamera.home.tabcamera;

import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A layout of the home list whose children carry margins.
 */
public interface MarginHost {
    ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs);
}
