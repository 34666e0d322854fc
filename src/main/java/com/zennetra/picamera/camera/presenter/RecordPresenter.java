package com.zennetra.picamera.camera.presenter;

import android.widget.ImageView;

/**
 * Landscape live control: the phone recording button; activated while recording.
 */
public class RecordPresenter extends ViewPresenter {

    public RecordPresenter(ImageView view) {
        super(view);
    }
}
