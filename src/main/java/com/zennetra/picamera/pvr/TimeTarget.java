/*
 * Holds a time in milliseconds tagged as none, an offset time or a fixed time; each setter sets
 * the time and the tag together, and the is-methods read the tag.
 */
package com.zennetra.picamera.pvr;

public class TimeTarget {
    private long timeMillSec;

    private static final int TYPE_NONE = 0;
    private static final int TYPE_OFFSET = 1;
    private static final int TYPE_FIXED = 2;

    private int type = TYPE_NONE;

    public void clear() {
        // Only the tag is reset, so getTimeMillSec keeps returning the last time that was set.
        type = TYPE_NONE;
    }

    public void setFixedTime(long timeMillSec) {
        this.timeMillSec = timeMillSec;
        this.type = TYPE_FIXED;
    }

    public long getTimeMillSec() {
        return timeMillSec;
    }

    public void setOffsetTime(long timeMillSec) {
        this.timeMillSec = timeMillSec;
        this.type = TYPE_OFFSET;
    }

    /*
     * The players call these members by other names: a start sets an offset time, a seek a
     * fixed time.
     */
    public void setStartTime(long timeMillSec) {
        setOffsetTime(timeMillSec);
    }

    public void setSeekTime(long timeMillSec) {
        setFixedTime(timeMillSec);
    }

    public long getTime() {
        return getTimeMillSec();
    }

    public boolean isNone() {
        return TYPE_NONE == type;
    }

    public boolean isFixedTime() {
        return TYPE_FIXED == type;
    }

    public boolean isOffsetTime() {
        return TYPE_OFFSET == type;
    }

    @Override
    public String toString() {
        // The type prints as its number: 0 for none, 1 for offset, 2 for fixed.
        return "timeMillSec: " + timeMillSec + ", type: " + type;
    }
}
