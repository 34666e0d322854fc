/*
 * Declares a public class with no fields, methods or annotations.
 */
package com.zennetra.picamera.iotrequest.cloudvideo;

public class VisionCloudStoragePresentedRequestInfo {
}
