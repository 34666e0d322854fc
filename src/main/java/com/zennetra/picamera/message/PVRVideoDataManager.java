/*
 * Cache of playback recordings that is generic over the time-item type. Month flags, keyed
 * yyyy-MM, tell which days have video, and per-day lists keyed yyyy-MM-dd hold the time items.
 * Each put of a day list also merges its new items into totalItemList, a single timeline across
 * all loaded days. That timeline is kept in PVRTimeItem.compare order and skips items whose start
 * and end match an entry already present. All public methods synchronize on the instance.
 */
package com.zennetra.picamera.message;

import android.os.Build;
import android.util.ArrayMap;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.bean.aliprotocol.MonthRecordFlagsInfo;
import com.zennetra.picamera.pvr.PVRTimeItem;
import com.zennetra.picamera.utils.AliTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 回放视频数据管理类
 *
 */

public class PVRVideoDataManager<T extends PVRTimeItem> {

    private final static String TAG = "PVRVideoDataManager";
    /**
     * Label added to the front of log lines so that output from separate instances can be told
     * apart.
     */
    private final String GENERIC_TAG;

    private Map<String, MonthRecordFlagsInfo> monthDateMap = new ArrayMap<>(); //key:yyyy-MM
    private Map<String, List<T>> pvrTimeItemMap = new ArrayMap<>(); //key:yyyy-MM-dd

    /**
     * Copy-on-write: every insert copies the backing array, and an iterator works on the array as
     * it was when iteration began, so callers of getTotalItemList can iterate while puts go on.
     */
    private CopyOnWriteArrayList<T> totalItemList = new CopyOnWriteArrayList<>();

    /**
     * One shared result for unknown days; anything added to it would show up for every later miss.
     */
    private final List<T> EMPTY_TIME_ITEM_LIST = new ArrayList<T>(0);

    public PVRVideoDataManager(String tag) {
        GENERIC_TAG = tag;
    }

    public synchronized boolean hasMonthDateList(String monthText) {
        return monthDateMap.containsKey(monthText);
    }

    /**
     * Joins the date times of every cached month in map iteration order, which ArrayMap does not
     * keep by insertion, so the result is not sorted by date.
     */
    public synchronized long[] getTotalMonthDateList(TimeZone timeZone) {
        List<Long> totalDateTimeList = new ArrayList<>();

        Iterator iter = monthDateMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            MonthRecordFlagsInfo monthRecordFlagsInfo = (MonthRecordFlagsInfo) entry.getValue();
            long[] dateTimes = monthRecordFlagsInfo.getDateTimes(timeZone);
            for (long dateTime : dateTimes) {
                totalDateTimeList.add(dateTime);
            }
        }

        long[] totalDateTimes = new long[totalDateTimeList.size()];
        for (int i = 0; i < totalDateTimeList.size(); i++) {
            totalDateTimes[i] = totalDateTimeList.get(i);
        }
        return totalDateTimes;
    }

    public synchronized long[] getMonthDateList(String monthText, TimeZone timeZone) {
        MonthRecordFlagsInfo monthRecordFlagsInfo = monthDateMap.get(monthText);
        // A month that is not loaded gives an empty array, not null.
        if (monthRecordFlagsInfo == null) return new long[0];
        return monthRecordFlagsInfo.getDateTimes(timeZone);
    }

    public synchronized void putMonthDateList(String monthText, MonthRecordFlagsInfo monthRecordFlagsInfo) {
        MLog.d(TAG, GENERIC_TAG + " month: " + monthText);
        monthDateMap.put(monthText, monthRecordFlagsInfo);
    }

    public synchronized boolean hasPVRVideoOnDate(String dateText) {
        MLog.d(TAG, GENERIC_TAG + " dateText: " + dateText);
        // Only the month flags are checked, so a day can report video before its time items are
        // loaded; a month that is not loaded gives false.
        String monthText = AliTimeUtils.dateText2MonthText(dateText);
        MonthRecordFlagsInfo monthRecordFlagsInfo = monthDateMap.get(monthText);
        if (monthRecordFlagsInfo == null) {
            return false;
        }
        return monthRecordFlagsInfo.hasVideoOnDate(dateText);
    }

    public synchronized boolean hasPVRTimeItemList(String dateText) {
        return pvrTimeItemMap.containsKey(dateText);
    }

    public synchronized List<T> getPVRTimeItemList(String dateText) {
        MLog.d(TAG, GENERIC_TAG + " dateText: " + dateText);
        List<T> pvrTimeItemList = pvrTimeItemMap.get(dateText);
        return pvrTimeItemList != null ? pvrTimeItemList : EMPTY_TIME_ITEM_LIST;
    }

    public synchronized void putPVRTimeItemList(String dateText, List<T> timeItemList) {
        // Replacing a day's list does not remove its earlier items from totalItemList; the merge
        // only adds.
        pvrTimeItemMap.put(dateText, timeItemList);
        updateTotalItemList(timeItemList);
    }

    /**
     * 更新累计的回放时间轴
     *
     * @param timeItemList
     */
    private void updateTotalItemList(List<T> timeItemList) {
        //查找不存在list的item;
        Stack<T> stack = new Stack<>();
        // First pass: an item counts as present when some timeline entry has the same start and
        // end time, and only absent items are collected.
        for (T fT : timeItemList) {
            boolean isExisted = false;
            for (T tT : totalItemList) {
                if (tT.getStartTime() == fT.getStartTime() &&
                        tT.getEndTime() == fT.getEndTime()) {
                    isExisted = true;
                    break;
                }
            }

            if (!isExisted) {
                stack.add(fT);
            }
        }

        // Each popped item is placed by a scan that moves past every entry compare ranks at or
        // before it. In [a, c] with a new b ranked between them, the scan stops at c and b goes to
        // index 1. Items ranked equal to existing ones land after them.
        while (!stack.isEmpty()) {
            T item = stack.pop();
            int index = 0;
            while (index < totalItemList.size()
                    && PVRTimeItem.compare.compare(totalItemList.get(index), item) <= 0) {
                index++;
            }
            totalItemList.add(index, item);
        }
        // The whole list is sorted again even though each insert already kept the order.
        compatSort(totalItemList, PVRTimeItem.compare);
    }

    /**
     * 排序,兼容7.1及以下的Android系统版本
     *
     * @param timeItemList
     * @param compare
     */
    private void compatSort(CopyOnWriteArrayList<T> timeItemList, Comparator<PVRTimeItem> compare) {
        // On API 25 and lower, the list is sorted through a copy and refilled only when its order
        // differs; items are already inserted in sorted position, so readers see a full timeline.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // The comparator is typed on PVRTimeItem, which sort accepts for any subtype T.
            timeItemList.sort(compare);
        } else {
            // Locks the list object itself, on top of the manager lock that putPVRTimeItemList
            // already holds.
            synchronized (timeItemList) {
                List<T> sortItemList = new ArrayList<T>(timeItemList);
                Collections.sort(sortItemList, compare);
                if (!sortItemList.equals(timeItemList)) {
                    timeItemList.clear();
                    timeItemList.addAll(sortItemList);
                }
            }
        }
    }

    public synchronized List<T> getTotalItemList() {
        return totalItemList;
    }

    public synchronized void clear() {
        // Month flags and day lists are dropped; totalItemList keeps its merged items.
        monthDateMap.clear();
        pvrTimeItemMap.clear();
    }
}
