package com.zennetra.picamera.camera.viewstate;

import com.zennetra.picamera.view.ZoomButton;

/**
 * State of the doubling (digital) zoom button: enabled for the owner or a user with the PTZ privilege while
 * the device is online and supports zooming.
 */
public class DoublingZoomDelegation extends ButtonStateController {

    public DoublingZoomDelegation(ZoomButton view) {
        super(view);
    }
}
