/*
 * Keeps two in-memory caches: lists of millisecond timestamps keyed by a yyyyMM month string, and
 * lists of CloudVideo keyed by a timestamp string. Every method is synchronized on the instance,
 * so the two maps and the shared Date and formatter are used by one thread at a time. Callers
 * build month keys with formatMonth, check hasTimestamps, then store with putTimestamps or
 * addLoadedDate. Getters return the stored list itself, or a shared empty list for an unknown key.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.util.ArrayMap;

import com.zennetra.picamera.cloudvideo.CloudVideo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 云存储缓存
 */

public class CloudVideoCache {
    /**
     * Holds the Long timestamp lists keyed by month; the timestamp-side methods read and write
     * this map.
     */
    private Map<String, List<Long>> videosByKey = new ArrayMap<>();
    /**
     * Holds the CloudVideo lists keyed by timestamp text; the video-side methods read and write
     * this map.
     */
    private Map<String, List<CloudVideo>> timestampsByKey = new ArrayMap<>();
    private final List<Long> emptyTimestamps = new ArrayList<>(0);
    private final List<CloudVideo> emptyVideos = new ArrayList<>(0);

    /**
     * Reused by formatMonth instead of a new Date per call; only the synchronized methods touch
     * it.
     */
    private Date date = new Date();
    private DateFormat monthFormat = new SimpleDateFormat("yyyyMM");

    /**
     * 是否没有时间戳缓存
     */
    public synchronized boolean isTimestampsEmpty() {
        return videosByKey.isEmpty();
    }

    /**
     * 是否没有云存储视频缓存
     */
    public synchronized boolean isVideosEmpty() {
        return timestampsByKey.isEmpty();
    }


    /**
     * 是否有指定时间缓存
     *
     * @param date 时间 yyyyMM (如 "201501")
     */
    public synchronized boolean hasTimestamps(String date) {
        return videosByKey.containsKey(date);
    }

    /**
     * 是否有指定时间戳的云存储缓存
     *
     * @param mills 毫秒时间戳
     */
    public synchronized boolean hasVideos(long mills) {
        // The key is the decimal text of the millis, e.g. 1420070400000 becomes "1420070400000",
        // so putVideos must be given the same text.
        return timestampsByKey.containsKey(String.valueOf(mills));
    }

    public synchronized String formatMonth(long mills) {
        // Zero and negative times give an empty key instead of a month.
        if (mills < 1) {
            return "";
        }
        date.setTime(mills);
        // No zone is set, so the default time zone decides the month.
        return monthFormat.format(date);
    }

    public synchronized List<Long> getTimestamps(String date) {
        final List<Long> list = videosByKey.get(date);
        return list == null ? emptyTimestamps : list;
    }

    public synchronized void putTimestamps(String date, List<Long> timestamps) {
        videosByKey.put(date, timestamps);
    }

    /**
     * Marks a date as loaded, so hasTimestamps reports it, keeping any timestamps already held.
     */
    public synchronized void addLoadedDate(String date) {
        if (!videosByKey.containsKey(date)) {
            // An absent date gets its own new empty list; a present one is left untouched.
            videosByKey.put(date, new ArrayList<Long>());
        }
    }

    public synchronized List<CloudVideo> getVideos(String timestamp) {
        final List<CloudVideo> list = timestampsByKey.get(timestamp);
        return list == null ? emptyVideos : list;
    }

    public synchronized void putVideos(String timestamp, List<CloudVideo> timestamps) {
        timestampsByKey.put(timestamp, timestamps);
    }

    public synchronized void clear() {
        videosByKey.clear();
        // After this every has check returns false and both empty checks return true.
        timestampsByKey.clear();
    }
}
