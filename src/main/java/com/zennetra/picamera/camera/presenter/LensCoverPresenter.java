package com.zennetra.picamera.camera.presenter;

import android.widget.ImageView;

/**
 * Landscape live control: the lens cover (privacy) switch.
 */
public class LensCoverPresenter extends ViewPresenter {

    public LensCoverPresenter(ImageView view) {
        super(view);
    }
}
