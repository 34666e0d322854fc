package com.zennetra.picamera.home.tabcamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread message count per device iotId. The home list reads a device's count for its red dot and
 * the total for the message tab badge.
 */
public class MessageUnreadCounter {

    private static volatile MessageUnreadCounter instance;

    private final Map<String, Integer> counts = new HashMap<>();

    private MessageUnreadCounter() {
    }

    public static MessageUnreadCounter getInstance() {
        if (instance == null) {
            synchronized (MessageUnreadCounter.class) {
                if (instance == null) {
                    instance = new MessageUnreadCounter();
                }
            }
        }
        return instance;
    }

    public synchronized void setCount(String iotId, int count) {
        if (iotId == null) {
            return;
        }
        counts.put(iotId, Math.max(0, count));
    }

    public synchronized int getCount(String iotId) {
        Integer count = counts.get(iotId);
        return count == null ? 0 : count;
    }

    public synchronized int getTotal() {
        int total = 0;
        for (Integer count : counts.values()) {
            total += count;
        }
        return total;
    }

    /**
     * Drops a device, e.g. after it was unbound.
     */
    public synchronized void remove(String iotId) {
        counts.remove(iotId);
    }

    public synchronized void clear() {
        counts.clear();
    }
}
