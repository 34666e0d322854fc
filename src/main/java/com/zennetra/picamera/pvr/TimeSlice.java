package com.zennetra.picamera.pvr;

/**
 * The recording slice a playback page is showing; pages without one return null.
 */
public class TimeSlice {
}
