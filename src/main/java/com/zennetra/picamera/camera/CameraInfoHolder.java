package com.zennetra.picamera.camera;

import com.zennetra.picamera.camera.view.RockerView;

/**
 * Moves a camera's PTZ from a rocker view. A holder is bound to the rocker, started while the
 * live view is shown and stopped when it goes away; each kind of device sends the moves its own
 * way.
 */
public abstract class CameraInfoHolder implements RockerView.RockerChangeListener {

    public void bindRockerView(RockerView rockerView) {
        attachRockerView(rockerView);
    }

    public void attachRockerView(RockerView rockerView) {
        bindRocker(rockerView);
    }

    /**
     * Makes this holder the rocker's listener.
     */
    public void bindRocker(RockerView rockerView) {
        rockerView.setOnRockChangeListener(this);
    }

    public void setRockerChangeListener(RockerView.RockerChangeListener rockerChangeListener) {
        setRockerConfig(rockerChangeListener);
    }

    /**
     * A holder handles the rocker itself; one that hands the touches on overrides this.
     */
    public void setRockerConfig(RockerView.RockerChangeListener listener) {
    }

    public void start() {
    }

    /**
     * Stopping frees what start took.
     */
    public void stop() {
        release();
    }

    public void release() {
    }
}
