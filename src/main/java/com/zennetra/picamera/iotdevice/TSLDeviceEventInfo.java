/*
 * Declares an empty class with no fields or methods.
 */
package com.zennetra.picamera.iotdevice;

public class TSLDeviceEventInfo {
}
