/*
 * Holds custom permission names as constants; UserPushControl passes MESSAGE when registering its
 * receiver, so only senders holding it can deliver broadcasts.
 */
package com.zennetra.picamera;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE                  = "com.zennetra.picamera.permission.C2D_MESSAGE";
        public static final String MESSAGE                      = "com.zennetra.picamera.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE               = "com.zennetra.picamera.permission.MIPUSH_RECEIVE";
    }
}
