package com.zennetra.picamera.home.tabcamera;

import android.view.View;

/**
 * A layout of the home list that places its children itself.
 */
public interface LayoutHost {
    int getChildCount();

    View getChildAt(int index);
}
