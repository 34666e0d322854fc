package com.zennetra.picamera.bean;

/**
 * Live-view state kept on a CameraInfo; nothing reads fields from it yet.
 */
public class CameraState {
}
