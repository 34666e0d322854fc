package com.zennetra.picamera.camera;

import com.zennetra.picamera.camera.view.RockerView;

/**
 * A PTZ holder that owns the rocker view of the live screen and tells a listener when the PTZ
 * reaches an edge.
 */
public abstract class RockerController extends CameraInfoHolder implements RockerView.RockerListenerHost {

    protected RockerView rockerView = null;
    protected RockerView.RockerListener rockerListener = null;

    /**
     * Binds the rocker to this controller; null unbinds nothing and is ignored.
     */
    public void setRockerView(RockerView rockerView) {
        this.rockerView = rockerView;
        if (rockerView != null) {
            bindRocker(rockerView);
        }
    }

    @Override
    public void setRockerListener(RockerView.RockerListener listener) {
        this.rockerListener = listener;
    }

    /**
     * Edge codes: 0 top, 1 bottom, 2 left, 3 right.
     */
    protected void notifyEdge(int edge) {
        if (rockerListener != null) {
            rockerListener.onEdgeEffect(edge);
        }
    }
}
