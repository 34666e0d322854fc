package com.zennetra.picamera.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the clean-up work of a screen and runs it once when the screen goes away.
 */
public class ResourceReleaser {

    private final List<Runnable> releasers = new ArrayList<>();

    public synchronized void add(Runnable releaser) {
        releasers.add(releaser);
    }

    /**
     * Runs every added clean-up in the order added, then forgets them.
     */
    public void release() {
        List<Runnable> list;
        synchronized (this) {
            list = new ArrayList<>(releasers);
            releasers.clear();
        }
        for (Runnable releaser : list) {
            releaser.run();
        }
    }
}
