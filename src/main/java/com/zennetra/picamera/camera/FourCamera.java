/*
 * Holds one page of the four-camera grid: one CameraInfo per slot, which the grid screen fills in
 * the order top-left, top-right, bottom-left, bottom-right from its camera list.
 */
package com.zennetra.picamera.camera;

import com.zennetra.picamera.bean.CameraInfo;

public class FourCamera {
    /**
     * A slot stays null when the page was built from fewer than four cameras, as with a
     * three-camera list, so readers must check each slot before use.
     */
    private CameraInfo leftTopCameraInfo;
    private CameraInfo rightTopCameraInfo;
    private CameraInfo leftBottomCameraInfo;
    private CameraInfo rightBottomCameraInfo;

    public CameraInfo getLeftTopCameraInfo() {
        return leftTopCameraInfo;
    }

    public void setLeftTopCameraInfo(CameraInfo leftTopCameraInfo) {
        this.leftTopCameraInfo = leftTopCameraInfo;
    }

    public CameraInfo getRightTopCameraInfo() {
        return rightTopCameraInfo;
    }

    public void setRightTopCameraInfo(CameraInfo rightTopCameraInfo) {
        this.rightTopCameraInfo = rightTopCameraInfo;
    }

    public CameraInfo getLeftBottomCameraInfo() {
        return leftBottomCameraInfo;
    }

    public void setLeftBottomCameraInfo(CameraInfo leftBottomCameraInfo) {
        this.leftBottomCameraInfo = leftBottomCameraInfo;
    }

    public CameraInfo getRightBottomCameraInfo() {
        return rightBottomCameraInfo;
    }

    public void setRightBottomCameraInfo(CameraInfo rightBottomCameraInfo) {
        this.rightBottomCameraInfo = rightBottomCameraInfo;
    }
}
