package com.zennetra.picamera.pvr;

import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the alarm messages of the shown day on the playback time ruler, one mark at each
 * message's event time.
 */
public class PlaybackListener {

    private final PVRTimeRulerView timeRulerView;
    private final List<AlarmMessage> recordList = new ArrayList<>();

    public PlaybackListener(PVRTimeRulerView timeRulerView) {
        this.timeRulerView = timeRulerView;
    }

    /**
     * The messages to mark; null clears the marks.
     */
    public void setRecordList(List<AlarmMessage> messages) {
        recordList.clear();
        if (null != messages) {
            recordList.addAll(messages);
        }
        long[] times = new long[recordList.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = recordList.get(i).getEventTime();
        }
        timeRulerView.setMarkTimes(times);
    }

    public List<AlarmMessage> getRecordList() {
        return recordList;
    }
}
