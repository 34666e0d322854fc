/*
 * Represents a recorded time span in milliseconds with an optional file name, plus static helpers
 * over lists of spans. Pool reuses instances through an androidx SimplePool. fillRangeForTimeItems
 * gathers spans overlapping a window into a destination list sorted by start; findPVRTimeItem and
 * findBestLocation map a point in time to a span. findBestLocation expects the list sorted
 * ascending by start, the order compare gives. equals compares only start and end.
 */
package com.zennetra.picamera.pvr;

import androidx.core.util.Pools;

import com.zennetra.picamera.data.RecordList;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PVRTimeItem {
    private static final String TAG = PVRTimeItem.class.getSimpleName();

    public long startTime;
    public long endTime;
    private String fileName;

    /**
     * obtain returns a pooled instance or a new one; recycle zeroes the times but keeps fileName.
     * SimplePool.release throws if the same instance is already in the pool, so an item must be
     * recycled at most once per obtain.
     */
    public static class Pool {
        private Pools.SimplePool<PVRTimeItem> pool;
        public Pool(int maxPoolSize) {
            pool = new Pools.SimplePool<PVRTimeItem>(maxPoolSize);
        }

        public PVRTimeItem obtain(){
            PVRTimeItem timeItem = pool.acquire();
            return (null != timeItem) ? timeItem : new PVRTimeItem();
        }

        public void recycle(PVRTimeItem timeItem) {
            timeItem.reset();
            pool.release(timeItem);
        }
    }

    public PVRTimeItem() {
    }

    public PVRTimeItem(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public PVRTimeItem(PVRNode node) {
        this.startTime = node.getStartTime();
        this.endTime = node.getEndTime();
    }

    /**
     * Record times are converted from seconds to milliseconds, e.g. 1700 s becomes 1,700,000 ms;
     * the long literal makes the product a long.
     */
    public PVRTimeItem(RecordList.RecordItem recordInfo) {
        this.startTime = recordInfo.getBeginTime() * 1000l;
        this.endTime = recordInfo.getEndTime() * 1000l;
    }

    /**
     * Copies the times only; fileName is left unchanged.
     */
    public void copy(PVRTimeItem other) {
        this.startTime = other.startTime;
        this.endTime = other.endTime;
    }

    public void reset() {
        this.startTime = 0;
        this.endTime = 0;
    }

    /**
     * The cast comes before the null check, so a non-PVRTimeItem argument throws
     * ClassCastException while null returns false. fillRangeForTimeItems relies on this through
     * indexOf.
     */
    @Override
    public boolean equals(Object obj) {
        PVRTimeItem other = (PVRTimeItem) obj;
        if (null == other) {
            return false;
        }
        return (this.startTime == other.startTime && this.endTime == other.endTime);
    }

    /**
     * Both ends are inclusive: a span 10–20 contains 10 and 20.
     */
    public boolean isContainTime(long timeInMilliSeconds) {
        return (timeInMilliSeconds >= startTime && timeInMilliSeconds <=endTime);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * A span matches when it lies inside the window, or either window edge falls strictly inside
     * it. With window 10–20: span 5–15 matches via start, span 12–18 lies inside, span 20–30 only
     * touches and is excluded. count includes matches already in dest, so the result is true even
     * when nothing new is added. The whole of dest, earlier entries included, is re-sorted by
     * start.
     */
    public static <T extends PVRTimeItem> boolean fillRangeForTimeItems(List<T> full, long startTime, long endTime, List<PVRTimeItem> dest) {
        int count = 0;
        for (Iterator<T> it = full.iterator(); it.hasNext();) {
            T t = it.next();
            boolean contained = false;
            if (t.getStartTime() >= startTime && t.getEndTime() <= endTime) {
                contained = true;
            }
            if (startTime > t.getStartTime() && startTime < t.getEndTime()) {
                contained = true;
            }
            if (endTime > t.getStartTime() && endTime < t.getEndTime()) {
                contained = true;
            }
            if (contained) {
                count += 1;
                /*make sure there is not repeat*/
                if (-1 == dest.indexOf(t)) {
                    dest.add(t);
                }
            }
        }
        Collections.sort(dest, compare);
        return count > 0;
    }

    /**
     * Linear scan returning the first span containing the time, or null.
     */
    public static <T extends PVRTimeItem> T findPVRTimeItem(List<T> src, long locationTime) {
        int count = src.size();
        T timeItem = null;
        for (int i = 0; i < count; i++) {
            timeItem = src.get(i);
            if (timeItem.isContainTime(locationTime)) {
                return timeItem;
            }
        }
        return null;
    }

    /**
     * Returns the time itself when a span contains it, the next span's start when it falls in a
     * gap, and -1 when the list is empty or the time lies before the first start or after the last
     * end. With spans 0–10 and 20–30, time 15 gives 20 and time 25 gives 25.
     */
    public static <T extends PVRTimeItem> long findBestLocation(List<T> src, long locationTime) {
        T timeItem = null;
        int count = src.size();
        if (0 == count) {
            return -1;
        }
        timeItem = src.get(0);
        if (locationTime < timeItem.getStartTime()) {
            return -1;
        }
        timeItem = src.get(count - 1);
        if (locationTime > timeItem.getEndTime()) {
            return -1;
        }

        for (int i = count - 1; i >= 0; i--) {
            timeItem = src.get(i);
            if (timeItem.isContainTime(locationTime)) {
                return locationTime;
            }

            if (i > 0 && locationTime > src.get(i - 1).getEndTime()
                    && locationTime < timeItem.getStartTime()) {
                return timeItem.getStartTime();
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        // Formats in the device's default time zone; a new formatter is built per call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  "startTime: " + this.startTime + ", startTime text: " + sdf.format(this.startTime) + ", endTime: " + this.endTime + ", endTime text: " + sdf.format(this.endTime);
    }

    /**
     * Orders by start time only; spans with equal starts compare as 0 whatever their ends.
     */
    public static Comparator<PVRTimeItem> compare = new Comparator<PVRTimeItem>() {
        @Override
        public int compare(PVRTimeItem o1, PVRTimeItem o2) {
            return Long.compare(o1.startTime, o2.startTime);
        }
    };

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
