/*
 * Cache of alarm messages per day, holding a total count and a loaded list for each day key. Every
 * method synchronizes on the instance. addMessageList grows a day's list one page at a time; clear
 * drops the lists but keeps the counts.
 */
package com.zennetra.picamera.message;

import android.util.ArrayMap;

import com.zennetra.picamera.database.TbAlarmMessage;

import java.util.List;
import java.util.Map;

/**
 * 消息数据管理类
 */

public class PVRMessageDataManager {

    private Map<String, Integer> dayMessageCountMap = new ArrayMap<>();
    private Map<String, List<TbAlarmMessage>> dayMessageMap = new ArrayMap<>();

    public synchronized int getMessageCount(String day) {
        // A day with no recorded count reads as 0.
        return dayMessageCountMap.get(day) != null ? dayMessageCountMap.get(day) : 0;
    }

    public synchronized void setMessageCount(String day, int count) {
        dayMessageCountMap.put(day, count);
    }

    public synchronized boolean hasMessageList(String day) {
        return dayMessageMap.containsKey(day);
    }

    public synchronized List<TbAlarmMessage> getMessageList(String day) {
        return dayMessageMap.get(day);
    }

    public synchronized void putMessageList(String day, List<TbAlarmMessage> list) {
        dayMessageMap.put(day, list);
    }

    /**
     * For a day already present, the stored list is appended to in place, so it must be mutable,
     * and the object first passed in changes too; the first call for a day stores the given list
     * itself.
     */
    public synchronized void addMessageList(String day, List<TbAlarmMessage> list) {
        if (hasMessageList(day)) {
            List<TbAlarmMessage> pageList = dayMessageMap.get(day);
            pageList.addAll(list);
            dayMessageMap.put(day, pageList);
        } else {
            dayMessageMap.put(day, list);
        }
    }

    public synchronized boolean isDayMessageMapEmpty() {
        return dayMessageMap.isEmpty();
    }

    public synchronized void clear() {
        dayMessageMap.clear();
    }
}
