package com.zennetra.picamera.camera.presenter;

import com.zennetra.picamera.view.ImageExView;

/**
 * Landscape live control: the opener of the speaking panel; activated while the panel is open.
 */
public class SpeakPanelPresenter extends ViewPresenter {

    public SpeakPanelPresenter(ImageExView view) {
        super(view);
    }
}
