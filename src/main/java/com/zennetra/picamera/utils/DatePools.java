/*
 * Reuses Date objects through a synchronized pool of at most max idle instances.
 */
package com.zennetra.picamera.utils;

import androidx.core.util.Pools;

import java.util.Date;

public class DatePools {

    private Pools.SynchronizedPool<Date> pools;

    public DatePools(int max) {
        pools = new Pools.SynchronizedPool<>(max);
    }

    public Date obtain() {
        Date acquire = pools.acquire();
        if (acquire == null) {
            return new Date();
        }
        return acquire;
    }

    public void recycle(Date date) {
        // A recycled Date comes back holding time 0, while a new one holds the current time.
        date.setTime(0);
        pools.release(date);
    }
}
