package com.zennetra.picamera.pvr;

import com.zennetra.picamera.bean.aliprotocol.MonthRecordFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Record cache of one player: the time items of each loaded day (key: date text), the month
 * record flags of each loaded month (key: month text) and the days being requested.
 * getItems() is one live list of every loaded item, sorted by start time; days are put from the
 * query threads while the screen reads it, so it is read from a snapshot.
 */
public class PvrTimeItemList<T extends PVRTimeItem> {

    private final String name;
    private final Map<String, List<T>> dayItems = new HashMap<>();
    private final Map<String, MonthRecordFlags> monthFlags = new HashMap<>();
    private final Set<String> requesting = new HashSet<>();
    private final List<T> items = new CopyOnWriteArrayList<>();

    public PvrTimeItemList(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Every loaded item of every day, sorted by start time. The same list object is kept for the
     * life of the cache.
     */
    public List<T> getItems() {
        return items;
    }

    public List<T> getVideoItems() {
        return items;
    }

    /**
     * The items of one day; an empty list when the day is not loaded.
     */
    public synchronized List<T> getItems(String dateText) {
        List<T> list = dayItems.get(dateText);
        return null == list ? new ArrayList<T>() : list;
    }

    public List<T> getTimeItems(String dateText) {
        return getItems(dateText);
    }

    public List<T> getCachedItems(String dateText) {
        return getItems(dateText);
    }

    public synchronized void putItems(String dateText, List<T> list) {
        List<T> dayList = new ArrayList<>();
        if (null != list) {
            dayList.addAll(list);
        }
        List<T> old = dayItems.put(dateText, dayList);
        if (null != old) {
            items.removeAll(old);
        }
        for (T item : dayList) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        Collections.sort(items, PVRTimeItem.compare);
        requesting.remove(dateText);
    }

    public void putTimeItems(String dateText, List<T> list) {
        putItems(dateText, list);
    }

    public synchronized void putMonthRecord(String monthText, MonthRecordFlags flags) {
        monthFlags.put(monthText, flags);
    }

    public void putMonthFlags(String monthText, MonthRecordFlags flags) {
        putMonthRecord(monthText, flags);
    }

    public synchronized MonthRecordFlags getMonthRecord(String monthText) {
        return monthFlags.get(monthText);
    }

    /**
     * True when the day's items are loaded.
     */
    public synchronized boolean isCachedInMemory(String dateText) {
        return dayItems.containsKey(dateText);
    }

    /**
     * True when the day's items, or the month's record flags (month text), are loaded.
     */
    public synchronized boolean hasCachedDate(String text) {
        return dayItems.containsKey(text) || monthFlags.containsKey(text);
    }

    public boolean isCached(String text) {
        return hasCachedDate(text);
    }

    public synchronized boolean hasItems(String dateText) {
        List<T> list = dayItems.get(dateText);
        return null != list && !list.isEmpty();
    }

    public synchronized void setRequesting(String dateText, boolean isRequesting) {
        if (isRequesting) {
            requesting.add(dateText);
        } else {
            requesting.remove(dateText);
        }
    }

    public synchronized boolean isRequesting(String dateText) {
        return requesting.contains(dateText);
    }

    /**
     * Start of every day with records in the loaded months, as the month flags give them in tz.
     */
    public synchronized long[] getRecordDayTimes(TimeZone tz) {
        List<Long> all = new ArrayList<>();
        for (MonthRecordFlags flags : monthFlags.values()) {
            if (null == flags || null == flags.getRecordFlagsArray()) {
                continue;
            }
            for (long day : flags.getRecordTimestamps(tz)) {
                all.add(day);
            }
        }
        Collections.sort(all);
        long[] days = new long[all.size()];
        for (int i = 0; i < days.length; i++) {
            days[i] = all.get(i);
        }
        return days;
    }

    public long[] getRecordDates(TimeZone tz) {
        return getRecordDayTimes(tz);
    }

    public synchronized void clear() {
        dayItems.clear();
        monthFlags.clear();
        requesting.clear();
        items.clear();
    }
}
