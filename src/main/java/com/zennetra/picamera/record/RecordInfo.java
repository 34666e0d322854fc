package com.zennetra.picamera.record;

/**
 * Recording state kept on a CameraInfo; nothing reads fields from it yet.
 */
public class RecordInfo {
}
