/*
 * Drives the resolution switch only through the base flags; when the base refresh disables the
 * view, the switch's own setEnabled also closes its open list.
 */
package com.zennetra.picamera.camera.presenter;

import com.zennetra.picamera.camera.view.CameraLandscapePlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;

/**
 * Landscape resolution switch.
 */
public class ResolutionPresenter extends ViewPresenter {

    private final CameraLandscapePlayerLayout playerLayout;

    public ResolutionPresenter(CameraLandscapePlayerLayout playerLayout, CameraResolutionView view) {
        super(view);
        this.playerLayout = playerLayout;
    }
}
