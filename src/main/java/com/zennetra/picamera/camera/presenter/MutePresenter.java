/*
 * Keeps the mute state in this presenter and shows it as the view's selected flag, while the base
 * flags still set visibility, enabled and activated.
 */
package com.zennetra.picamera.camera.presenter;

import android.widget.ImageView;

import com.zennetra.picamera.camera.view.CameraLandscapePlayerLayout;

/**
 * Landscape sound mute button: selected while muted.
 */
public class MutePresenter extends ViewPresenter {

    private final CameraLandscapePlayerLayout playerLayout;
    private boolean muted = false;

    public MutePresenter(CameraLandscapePlayerLayout playerLayout, ImageView view) {
        super(view);
        this.playerLayout = playerLayout;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        refresh();
    }

    /**
     * Takes the saved mute setting.
     */
    public void refreshMuted(boolean muted) {
        setMuted(muted);
    }

    @Override
    public void refresh() {
        // The base state is applied first; selected is set after it and is skipped when there is
        // no view.
        super.refresh();
        if (null != view) {
            view.setSelected(muted);
        }
    }
}
