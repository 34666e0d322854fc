/*
 * Holds two private long values, start and end, with no methods.
 */
package com.zennetra.picamera.bean;

public class TimeItem {

    private long start;
    private long end;

}
