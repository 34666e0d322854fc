package com.zennetra.picamera.cloudvideo;

import com.zennetra.picamera.pvr.PvrTimeItemList;

import java.util.List;

/**
 * Record cache of the cloud video player: the cloud files of each loaded day and the month flags.
 */
public class TimeItemCache extends PvrTimeItemList<CloudVideo> {

    public TimeItemCache() {
        super("CloudVideo");
    }

    /**
     * Every loaded cloud file, sorted by start time (one live list).
     */
    public List<CloudVideo> getTimeItems() {
        return getItems();
    }
}
