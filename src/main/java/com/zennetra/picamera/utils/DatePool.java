package com.zennetra.picamera.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Date pool (DatePools) under the name most callers use; release is recycle.
 */
public class DatePool extends DatePools {

    public DatePool(int max) {
        super(max);
    }

    public void release(Date date) {
        recycle(date);
    }

    /** A new empty list for pooled items. */
    public static <T> List<T> createList() {
        return new ArrayList<>();
    }
}
