package com.zennetra.picamera.panorama;

/**
 * The panorama maker of the live screen.
 */
public class PanoramaProcessor extends PanoramaHelper {

    /**
     * True while a panorama is being made.
     */
    public static boolean isInProgress() {
        return isMaking();
    }
}
