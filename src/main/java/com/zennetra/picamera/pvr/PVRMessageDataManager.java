/*
 * Caches alarm messages for each day, keyed by a date string, together with a paging token that
 * tells whether more pages remain for that day. The outer class is a synchronized map of
 * DayMessageInfo objects. Each DayMessageInfo merges newly loaded pages into one list kept newest
 * first. It skips a new message when the scan meets an existing one with the same creation time,
 * and never adds phone-call alarms. Several methods only forward to others under a second name, so
 * both names give the same result.
 */
package com.zennetra.picamera.pvr;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.AlarmType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PVRMessageDataManager {
    private static final String TAG = "PVRMessageDataManager";

    public static final int MAX_COUNT = 100;
    private static final int NO_TOKEN = -1;

    /**
     * Access to the map is synchronized on this manager; the DayMessageInfo objects it holds are
     * not synchronized.
     */
    private Map<String, DayMessageInfo> dayMessages = new ArrayMap<>();

    public synchronized DayMessageInfo getDayMessageInfo(String dateText) {
        DayMessageInfo dayMessageInfo = dayMessages.get(dateText);
        Logger.log(TAG, "dateText: " + dateText
                + ", dayMessageInfo: " + dayMessageInfo);
        return dayMessageInfo;
    }

    public synchronized void clearDayMessages() {
        dayMessages.clear();
    }

    public synchronized void putDayMessageInfo(String dateText, DayMessageInfo dayMessageInfo) {
        // Null or empty keys are refused with a warning, but a null DayMessageInfo is still stored
        // under a valid key.
        if (TextUtils.isEmpty(dateText)) {
            Log.w(TAG, "putDayMessageInfo failed. dateText: null");
            return;
        }
        Logger.log(TAG, "dateText: " + dateText
                + ", dayMessageInfo: " + dayMessageInfo);
        dayMessages.put(dateText, dayMessageInfo);
    }

    /*
     * The playback screens call these members by other names.
     */
    public DayMessageInfo get(String dateText) {
        return getDayMessageInfo(dateText);
    }

    public void put(String dateText, DayMessageInfo dayMessageInfo) {
        putDayMessageInfo(dateText, dayMessageInfo);
    }

    public void clear() {
        clearDayMessages();
    }

    public static class DayMessageInfo {
        /**
         * 0 means more pages may follow. NO_TOKEN (-1) marks the last page, whether it is set by
         * markLastPage or passed to setLastNextToken.
         */
        private int lastNextToken = 0;
        private String dateText = null;
        private List<AlarmMessage> messageList = new CopyOnWriteArrayList<>();
        private Comparator<AlarmMessage> comparator = new Comparator<AlarmMessage>() {
            @Override
            public int compare(AlarmMessage o1, AlarmMessage o2) {
                // Negating the creation-time difference puts newer messages first: with times 200
                // and 100 the result is -100, so the message at 200 sorts ahead.
                return (int) -((o1.getGmtCreate() - o2.getGmtCreate()) % Integer.MAX_VALUE);
            }
        };

        public DayMessageInfo(String dateText) {
            this.dateText = dateText;
        }

        public String getDateText() {
            return dateText;
        }

        public void setLastNextToken(int lastNextToken) {
            this.lastNextToken = lastNextToken;
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        /**
         * Sorts the caller's list in place, then walks it alongside a copy of the current list.
         * lastInsertPos only moves forward, so each new message is compared starting from where
         * the previous one landed. Example: current 50, 30, 10 and new 40, 30, 5 give 40 inserted
         * at index 1, 30 skipped as a duplicate and 5 appended, for 50, 40, 30, 10, 5.
         */
        public void mergeMessages(List<AlarmMessage> alarmMessages) {
            // 新传进来的消息，按创建时间倒排序
            Collections.sort(alarmMessages, comparator);

            // 上一次结果的拷贝
            List<AlarmMessage> messages = new ArrayList<>(messageList);

            // 两个列表均已按创建时间倒序排列；电话类消息不加入列表
            int lastInsertPos = 0;
            for (AlarmMessage messageNew : alarmMessages) {
                boolean added = false;
                boolean phonecall = (AlarmType.fromRecord(messageNew).getCode() == AlarmType.PHONECALL.getCode());
                int insertPos = -1;

                // Once the scan has passed the end, each remaining new message is appended; this
                // branch also handles an empty current list.
                if (lastInsertPos >= messages.size()) {
                    if (!phonecall) messages.add(messages.size(), messageNew);
                    lastInsertPos = messages.size();
                    continue;
                }

                // An equal creation time counts as the same message and is skipped. Otherwise the
                // new message goes before the first older one, or goes before or after the last
                // element once the scan reaches it.
                for (int i = lastInsertPos, messageOldSize = messages.size(); i < messageOldSize; ++i) {
                    AlarmMessage messageOld = messages.get(i);
                    if (messageNew.getGmtCreate() == messageOld.getGmtCreate()) {
                        added = true;
                        lastInsertPos = i + 1;
                        break;
                    } else if (i == messageOldSize - 1) { // 最后一个元素
                        if (messageNew.getGmtCreate() < messageOld.getGmtCreate()) {
                            insertPos = messages.size(); // 最后位置之后
                            lastInsertPos = insertPos + 1;
                            added = false;
                        } else {
                            insertPos = messageOldSize - 1; // 最后位置
                            // A phone call is never inserted, so lastInsertPos stays on the found
                            // slot instead of stepping past an element that was not added.
                            lastInsertPos = phonecall ? insertPos : insertPos + 1;
                            added = false;
                        }
                        break;
                    } else if (messageNew.getGmtCreate() > messageOld.getGmtCreate()) {
                        insertPos = i;
                        lastInsertPos = phonecall ? insertPos : insertPos + 1;
                        added = false;
                        break;
                    }
                }
                // insertPos is still -1 only when added is true, so this guard also keeps -1 away
                // from messages.add.
                if (!added && !phonecall) messages.add(insertPos, messageNew);
            }

            // The same list object is refilled rather than replaced, so anyone holding the result
            // of getMessageList sees the merged contents.
            messageList.clear();
            messageList.addAll(messages);
        }

        public int getLastNextToken() {
            return lastNextToken;
        }

        public List<AlarmMessage> getMessageList() {
            return messageList;
        }

        public boolean isLastPage() {
            return (lastNextToken == NO_TOKEN);
        }

        public void markLastPage() {
            lastNextToken = NO_TOKEN;
        }

        /*
         * The playback screens call these members by other names.
         */
        public List<AlarmMessage> getMessages() {
            return getMessageList();
        }

        public void addMessages(List<AlarmMessage> alarmMessages) {
            mergeMessages(alarmMessages);
        }

        public void setNextToken(int nextToken) {
            setLastNextToken(nextToken);
        }

        public void setEnd() {
            markLastPage();
        }

        public void setNoMore() {
            markLastPage();
        }

        public boolean hasMore() {
            return !isLastPage();
        }

        public boolean needsLoading() {
            return !isLastPage();
        }

        @Override
        public String toString() {
            return "dateText: " + dateText
                    + ", lastNextToken: " + lastNextToken
                    + ", messageList size: " + messageList.size()
                    ;
        }
    }
}
