/*
 * Declares an empty interface for NVR capability types, with no methods for implementers to
 * provide.
 */
package com.zennetra.picamera.iotdevice.nvr;

public interface NVRCapacityInterface {

}
