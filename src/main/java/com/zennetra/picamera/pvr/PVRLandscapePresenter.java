package com.zennetra.picamera.pvr;

import com.zennetra.picamera.R;

/**
 * Landscape (full screen) presenter of the SD-card playback screen: the same player, time ruler,
 * date pickers and message list as in portrait, laid out in the landscape root. Back leaves full
 * screen (PVRActivity handles it).
 */
public class PVRLandscapePresenter extends PVRPortraitPresenter {

    public PVRLandscapePresenter(PVRActivity activity, PVRPlayerHelper playbackManager) {
        super(activity, playbackManager);
    }

    @Override
    protected int getRootViewId() {
        return R.id.layout_landscape_presenter_root;
    }
}
