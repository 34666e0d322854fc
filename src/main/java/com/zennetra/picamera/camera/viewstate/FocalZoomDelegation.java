package com.zennetra.picamera.camera.viewstate;

import com.zennetra.picamera.view.ZoomButton;

/**
 * State of the focal (optical) zoom button: enabled for the owner or a user with the PTZ privilege while
 * the device is online and supports zooming.
 */
public class FocalZoomDelegation extends ButtonStateController {

    public FocalZoomDelegation(ZoomButton view) {
        super(view);
    }
}
