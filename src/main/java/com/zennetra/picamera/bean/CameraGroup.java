package com.zennetra.picamera.bean;

import java.util.List;

/**
 * A named group of cameras. The list is kept by reference.
 */
public class CameraGroup {
    private String name;
    private List<CameraInfo> cameraList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CameraInfo> getCameraList() {
        return cameraList;
    }

    public void setCameraList(List<CameraInfo> cameraList) {
        this.cameraList = cameraList;
    }
}
