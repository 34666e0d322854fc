package com.zennetra.picamera.pvr;

import com.zennetra.picamera.data.RecordList;

import java.util.Comparator;
import java.util.List;

/**
 * A played time range (start/end in milliseconds) with the lookups the players run over a day's
 * sorted list of ranges. The range itself is PVRTimeItem's.
 */
public class PvrTimeItem extends PVRTimeItem {

    /**
     * Orders by start time.
     */
    public static final Comparator<PVRTimeItem> COMPARATOR = PVRTimeItem.compare;

    public PvrTimeItem() {
        super();
    }

    public PvrTimeItem(long startTime, long endTime) {
        super(startTime, endTime);
    }

    /**
     * A device record: begin and end come in seconds and are kept in milliseconds.
     */
    public PvrTimeItem(RecordList.RecordItem recordItem) {
        super(recordItem.getBeginTime() * 1000L, recordItem.getEndTime() * 1000L);
        setFileName(recordItem.getFileName());
    }

    /**
     * Both ends are inclusive.
     */
    public boolean contains(long timeMillSec) {
        return isContainTime(timeMillSec);
    }

    public long getBeginTime() {
        return getStartTime();
    }

    /**
     * The first item containing the time, or null.
     */
    public static <T extends PVRTimeItem> T findByTime(List<T> items, long timeMillSec) {
        if (null == items) {
            return null;
        }
        return findPVRTimeItem(items, timeMillSec);
    }

    public static <T extends PVRTimeItem> T find(List<T> items, long timeMillSec) {
        return findByTime(items, timeMillSec);
    }

    public static <T extends PVRTimeItem> T findItem(List<T> items, long timeMillSec) {
        return findByTime(items, timeMillSec);
    }

    public static <T extends PVRTimeItem> T findItemAt(List<T> items, long timeMillSec) {
        return findByTime(items, timeMillSec);
    }

    public static <T extends PVRTimeItem> T findContaining(List<T> items, long timeMillSec) {
        return findByTime(items, timeMillSec);
    }

    /**
     * The item containing the time or, when the time falls before an item, the first item that
     * starts after it. Null when the time is after every item. Items are sorted by start time.
     */
    public static <T extends PVRTimeItem> T findNextItem(List<T> items, long timeMillSec) {
        if (null == items) {
            return null;
        }
        for (T item : items) {
            if (item.isContainTime(timeMillSec) || item.getStartTime() > timeMillSec) {
                return item;
            }
        }
        return null;
    }

    public static <T extends PVRTimeItem> T findNearest(List<T> items, long timeMillSec) {
        return findNextItem(items, timeMillSec);
    }

    /**
     * The time itself when an item contains it, otherwise the start of the next item; -1 when
     * there is none.
     */
    public static <T extends PVRTimeItem> long findNearestTime(List<T> items, long timeMillSec) {
        T item = findNextItem(items, timeMillSec);
        if (null == item) {
            return -1;
        }
        return item.isContainTime(timeMillSec) ? timeMillSec : item.getStartTime();
    }

    public static <T extends PVRTimeItem> long findNearestStartTime(List<T> items, long timeMillSec) {
        return findNearestTime(items, timeMillSec);
    }
}
