package com.zennetra.picamera.camera.viewstate;

import com.zennetra.picamera.camera.presenter.ViewPresenter;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;

/**
 * State of the NVR portrait title bar; it follows the device's online and playing state like the
 * other controls.
 */
public class TitleDelegate extends ViewPresenter {

    public TitleDelegate(NVRPortraitTitleLayout titleLayout) {
        super(titleLayout);
    }
}
