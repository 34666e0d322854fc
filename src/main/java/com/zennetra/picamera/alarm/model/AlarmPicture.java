/*
 * Gson-mapped record of one alarm picture as the cloud returns it: the device id, full and
 * thumbnail image addresses, capture time in local and UTC form, expiry, picture id and event id.
 * SerializedName binds each field to its JSON key, so renaming a Java field does not change the
 * wire format.
 */
package com.zennetra.picamera.alarm.model;

import com.google.gson.annotations.SerializedName;

public class AlarmPicture {

    @SerializedName("iotId")
    private String iotId;

    @SerializedName("picUrl")
    private String picUrl;

    /**
     * Both capture times are kept as the raw strings from the JSON, and nothing here parses them.
     */
    @SerializedName("pictureTime")
    private String pictureTime;

    /**
     * The Java name pictureTimeUtc differs in case from the JSON key pictureTimeUTC. Only the
     * annotation binds the two, so it must stay if the field is renamed.
     */
    @SerializedName("pictureTimeUTC")
    private String pictureTimeUtc;

    @SerializedName("expire")
    private long expire;

    @SerializedName("alarmPicId")
    private String alarmPicId;

    @SerializedName("thumbUrl")
    private String thumbUrl;

    @SerializedName("eventId")
    private String eventId;

    public String getAlarmPicId() {
        return alarmPicId;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setAlarmPicId(String alarmPicId) {
        this.alarmPicId = alarmPicId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getExpire() {
        return expire;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPictureTime(String pictureTime) {
        this.pictureTime = pictureTime;
    }

    public String getPictureTime() {
        return pictureTime;
    }

    public void setPictureTimeUtc(String pictureTimeUtc) {
        this.pictureTimeUtc = pictureTimeUtc;
    }

    public String getPictureTimeUtc() {
        return pictureTimeUtc;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
