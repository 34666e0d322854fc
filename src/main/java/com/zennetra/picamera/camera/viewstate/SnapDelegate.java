package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.camera.presenter.ViewPresenter;

/**
 * Snapshot button: usable while the device is active and the player is ready.
 */
public class SnapDelegate extends ViewPresenter {

    public SnapDelegate(View view) {
        super(view);
    }
}
