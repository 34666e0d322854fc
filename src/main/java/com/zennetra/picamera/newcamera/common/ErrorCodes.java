/*
 * Shared integer error codes for device setup; TimeoutFailedActivity compares the code it receives
 * against CODE_TIMEOUT and the two CODE_BIND_FAILED values to pick its message.
 */
package com.zennetra.picamera.newcamera.common;

public interface ErrorCodes {

    public static final int CODE_BIND_FAILED_6608 = 6608;
    public static final int CODE_BIND_FAILED_6618 = 6618;

    public static final int CODE_ERROR_6620 = 6620;
    public static final int CODE_ERROR_6220 = 6220;
    public static final int CODE_ERROR_6221 = 6221;

    public static final int CODE_TIMEOUT = 2064;

    public static final int CODE_ERROR_11007 = 11007;
}
