package com.zennetra.picamera.bean;

/**
 * Size class of a storage card by its total capacity in megabytes; bigger cards take longer to
 * format, so each class has the duration the format progress runs for.
 */
public enum CapacityLevel {
    SMALL(16 * 1024L, 30),
    MEDIUM(64 * 1024L, 60),
    LARGE(128 * 1024L, 90),
    HUGE(Long.MAX_VALUE, 120);

    private final long maxCapacity;
    private final int formatDuration;

    CapacityLevel(long maxCapacity, int formatDuration) {
        this.maxCapacity = maxCapacity;
        this.formatDuration = formatDuration;
    }

    /** Seconds the format progress runs for. */
    public int getFormatDuration() {
        return formatDuration;
    }

    public static CapacityLevel fromCapacity(long capacity) {
        for (CapacityLevel level : values()) {
            if (capacity <= level.maxCapacity) {
                return level;
            }
        }
        return HUGE;
    }

    public static CapacityLevel fromTotalCapacity(long totalCapacity) {
        return fromCapacity(totalCapacity);
    }
}
