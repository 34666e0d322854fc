package com.zennetra.picamera.camera.viewstate;

import android.view.ViewGroup;

/**
 * State of the preset (favourite position) controls: enabled for the owner or a user with the
 * PTZ privilege while the device is online and supports PTZ.
 */
public class PresetDelegation extends ButtonStateController {

    public PresetDelegation(ViewGroup view) {
        super(view);
    }
}
