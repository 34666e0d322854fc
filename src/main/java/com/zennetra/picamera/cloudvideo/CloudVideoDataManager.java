/*
 * Caches cloud-video lookups in memory in two maps: one from month text to a list of long values,
 * and one from day key to that day's time items. Every method is synchronized on the manager,
 * which also guards the shared Date and SimpleDateFormat used by monthLongToText. A lookup for a
 * missing key returns a shared empty list instead of null, and clear empties both maps.
 */
package com.zennetra.picamera.cloudvideo;

import android.util.ArrayMap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CloudVideoDataManager {
    private Map<String, List<Long>> monthDateMap = new ArrayMap<>();
    private Map<String, List<CloudRecordFileTimeItem>> pvrTimeItemMap = new ArrayMap<>();

    /**
     * There is one instance of each, returned for every miss, so all misses hand back the same
     * list object.
     */
    private final List<Long> EMPTY_MONTH_DATE_LIST = new ArrayList<>(0);
    private final List<CloudRecordFileTimeItem> EMPTY_TIME_ITEM_LIST = new ArrayList<>(0);

    /**
     * These are reused across calls rather than allocated each time. The synchronized methods keep
     * two threads from formatting with them at once.
     */
    private Date date = new Date();
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMM");

    /**
     * Formats a millisecond time as month text in the default time zone: four year digits, then
     * two month digits. Any value below 1 gives the empty string.
     */
    public synchronized String monthLongToText(long monthDate){
        String monthText = "";
        if(monthDate < 1){
            return monthText;
        }
        date.setTime(monthDate);
        monthText = dateFormat.format(date);
        return monthText;
    }

    public synchronized boolean hasMonthDateList(String month){
        return monthDateMap.containsKey(month);
    }

    public synchronized List<Long> getMonthDateList(String month){
        List<Long> pvrMonthDateList = monthDateMap.get(month);
        if(null == pvrMonthDateList){
            pvrMonthDateList = EMPTY_MONTH_DATE_LIST;
        }
        return pvrMonthDateList;
    }

    public synchronized void putMonthDateList(String month, List<Long> pvrMonthDateList){
        monthDateMap.put(month, pvrMonthDateList);
    }

    public synchronized boolean isMonthDateMapEmpty(){
        return monthDateMap.isEmpty();
    }

    public synchronized boolean hasCloudRecordFileTimeItemList(long day){
        // keys are stored as strings
        return pvrTimeItemMap.containsKey(String.valueOf(day));
    }

    public synchronized List<CloudRecordFileTimeItem> getCloudRecordFileTimeItemList(String day){
        List<CloudRecordFileTimeItem> pvrTimeItemList = pvrTimeItemMap.get(day);
        if(null == pvrTimeItemList){
            pvrTimeItemList = EMPTY_TIME_ITEM_LIST;
        }
        return pvrTimeItemList;
    }

    public synchronized void putCloudRecordFileTimeItemList(String day, List<CloudRecordFileTimeItem> timeItemList){
        pvrTimeItemMap.put(day, timeItemList);
    }

    public synchronized boolean isCloudRecordFileTimeItemMapEmpty(){
        return pvrTimeItemMap.isEmpty();
    }

    public synchronized void clear(){
        monthDateMap.clear();
        pvrTimeItemMap.clear();
    }
}
