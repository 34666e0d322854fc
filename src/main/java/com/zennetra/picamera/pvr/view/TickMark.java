/*
 * Holds one ruler mark and builds its HH:mm label lazily, caching the text until the time or the
 * time zone changes. Only the setters that change the text clear the cache; setX and offsetX leave
 * it alone. copyFrom carries the cached label along with the other fields, and reset clears it.
 */
package com.zennetra.picamera.pvr.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One mark of the time ruler: its time, x position and level (TimeRulerView.TICK_LEVEL_*).
 * Marks are pooled, so reset() returns one to its initial state.
 */
public class TickMark {

    private long timeMillSec;
    private float x;
    private int level;
    private TimeZone timeZone = TimeZone.getDefault();

    /**
     * SimpleDateFormat is not thread-safe, so getLabel must not run on two threads at once for the
     * same mark.
     */
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private String label;

    public long getTimeMillSec() {
        return timeMillSec;
    }

    public void setTimeMillSec(long timeMillSec) {
        // The cache is dropped only on a real change, so setting the same time again keeps the
        // built text.
        if (this.timeMillSec != timeMillSec) {
            label = null;
        }
        this.timeMillSec = timeMillSec;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void offsetX(float dx) {
        this.x += dx;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        // A null zone falls back to the default one, so timeZone is never null and getLabel can
        // always use it.
        TimeZone zone = null == timeZone ? TimeZone.getDefault() : timeZone;
        if (!zone.equals(this.timeZone)) {
            label = null;
        }
        this.timeZone = zone;
    }

    /**
     * The mark's time as HH:mm in the mark's time zone.
     */
    public String getLabel() {
        if (null == label) {
            // The zone is set on every build because the one formatter serves every zone this mark
            // is given.
            labelFormat.setTimeZone(timeZone);
            label = labelFormat.format(new Date(timeMillSec));
        }
        return label;
    }

    public void copyFrom(TickMark other) {
        this.timeMillSec = other.timeMillSec;
        this.x = other.x;
        this.level = other.level;
        this.timeZone = other.timeZone;
        this.label = other.label;
    }

    public void reset() {
        timeMillSec = 0;
        x = 0;
        level = TimeRulerView.TICK_LEVEL_NONE;
        timeZone = TimeZone.getDefault();
        label = null;
    }
}
