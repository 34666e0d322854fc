package com.zennetra.picamera.command;

/**
 * Sensor settings of a camera, kept with its media config; nothing reads fields from it yet.
 */
public class SensorConfig {
}
