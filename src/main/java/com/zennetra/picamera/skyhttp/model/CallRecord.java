package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One call of the unattended service: when it was made (createTime, yyyy-MM-dd HH:mm:ss), the
 * alarm that caused it, the numbers involved, its type, state and duration. appTime and
 * appUtcTime are the day and time stamp the list works out when grouping records by day.
 */
public class CallRecord {
    private static final String CREATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    @SerializedName("createTime")
    private String createTime;
    @SerializedName("alarmName")
    private String alarmName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("officialTelephone")
    private String officialTelephone;
    @SerializedName("callType")
    private int callType;
    @SerializedName("callState")
    private int callState;
    @SerializedName("duration")
    private int duration;

    private transient String appTime;
    private transient long appUtcTime;

    public String getCreateTime() {
        return createTime;
    }

    /** createTime in milliseconds (local time), or 0 when it is missing or malformed. */
    public long getGmtCreateMillis() {
        if (createTime == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(CREATE_TIME_PATTERN, Locale.getDefault()).parse(createTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public String getAlarmName() {
        return alarmName;
    }

    public String getPhone() {
        return phone;
    }

    public String getOfficialTelephone() {
        return officialTelephone;
    }

    public int getCallType() {
        return callType;
    }

    public int getCallState() {
        return callState;
    }

    public int getDuration() {
        return duration;
    }

    public String getAppTime() {
        return appTime;
    }

    public void setAppTime(String appTime) {
        this.appTime = appTime;
    }

    public long getAppUtcTime() {
        return appUtcTime;
    }

    public void setAppUtcTime(long appUtcTime) {
        this.appUtcTime = appUtcTime;
    }
}
