package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reminder period of an unattended device: start and end in seconds of the day, the length
 * (offset) in seconds, and the week days it applies to.
 */
public class AlarmSchedule {
    @SerializedName("startTime")
    private int startTime;
    @SerializedName("endTime")
    private int endTime;
    @SerializedName("offsetTime")
    private int offsetTime;
    @SerializedName("weekDays")
    private List<Integer> weekDaysList;

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public List<Integer> getWeekDaysList() {
        return weekDaysList;
    }
}
