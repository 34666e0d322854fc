package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * State view of the player showing the picture of an alarm message whose video is on the SD
 * card.
 */
public class PVRMessagePictureView extends CloudMessagePictureView {

    public PVRMessagePictureView(Context context) {
        super(context);
    }

    public PVRMessagePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
