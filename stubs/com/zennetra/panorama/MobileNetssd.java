package com.zennetra.panorama;

// Stand-in for the native panorama stitching library (its .so is not part of the project): stitching is not available and every request reports failure.

/**
 * Panorama stitcher. Init takes the working directory, PanoDo stitches the screenshots into the
 * base image and the .pa file and returns the result codes, or null when it cannot stitch.
 */
public class MobileNetssd {

    private String workDir;

    public boolean Init(String workDir) {
        this.workDir = workDir;
        return false;
    }

    /**
     * Returns null: no stitching engine is present.
     */
    public int[] PanoDo(String[] screenshotPaths, String baseFileName, String paFileName, int mode) {
        return null;
    }

    public void Destory() {
        workDir = null;
    }
}
