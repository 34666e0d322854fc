package com.zennetra.picamera.cloudvideo;

import com.zennetra.picamera.R;

/**
 * Landscape (full screen) presenter of the cloud video screen: the same player, time ruler, day
 * list and messages as in portrait, laid out in the landscape root. Back leaves full screen
 * (CloudVideoActivity handles it).
 */
public class CloudVideoLandscapePresenter extends CloudVideoPortraitPresenter {

    public CloudVideoLandscapePresenter(CloudVideoActivity activity, CloudVideoPlayerHelper player) {
        super(activity, player);
    }

    @Override
    protected int getRootViewId() {
        return R.id.layout_landscape_presenter_root;
    }
}
