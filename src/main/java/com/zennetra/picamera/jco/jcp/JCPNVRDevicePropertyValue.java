/*
 * An empty class with no fields, methods or declared constructor.
 */
package com.zennetra.picamera.jco.jcp;

public class JCPNVRDevicePropertyValue {
}
