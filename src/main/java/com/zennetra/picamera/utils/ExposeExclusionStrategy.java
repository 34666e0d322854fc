package com.zennetra.picamera.utils;

/**
 * The Gson mapping strategy of SkyGsonExclusionStrategy under the name these callers use.
 */
public class ExposeExclusionStrategy extends SkyGsonExclusionStrategy {
    public ExposeExclusionStrategy() {
        super();
    }

    public ExposeExclusionStrategy(String logPrefix) {
        super(logPrefix);
    }
}
