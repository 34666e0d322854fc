package com.zennetra.picamera.panorama;

/**
 * Making of a panorama of the camera's surroundings: the PTZ turns step by step while frames are
 * captured, then the frames are stitched. Only one panorama is made at a time, so the state is
 * shared. Panorama mode is the normal live state in which the PTZ and the controls answer the
 * user; it is left while a panorama is being made.
 */
public class PanoramaHelper {

    private static volatile boolean making = false;

    /**
     * True unless a panorama is being made.
     */
    public static boolean isPanoramaMode() {
        return !making;
    }

    protected static void setMaking(boolean isMaking) {
        making = isMaking;
    }

    protected static boolean isMaking() {
        return making;
    }

    /**
     * Stops making the panorama; the frames taken so far are dropped.
     */
    public void stop() {
        setMaking(false);
    }
}
