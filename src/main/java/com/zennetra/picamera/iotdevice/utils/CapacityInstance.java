/*
 * Declares a public class with no fields, methods or annotations.
 */
package com.zennetra.picamera.iotdevice.utils;

public class CapacityInstance {
}
