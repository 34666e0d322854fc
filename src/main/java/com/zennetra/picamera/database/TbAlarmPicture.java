package com.zennetra.picamera.database;

/**
 * A picture taken for an alarm event, as the picture query returns it; expire is when its signed
 * URL stops working, read from the URL's Expires parameter.
 */
public class TbAlarmPicture {
    private String pictureId;
    private String eventId;
    private String picUrl;
    private String thumbUrl;
    private long expire;

    public TbAlarmPicture() {
    }

    public TbAlarmPicture(String pictureId, String eventId, String picUrl, String thumbUrl, long expire) {
        this.pictureId = pictureId;
        this.eventId = eventId;
        this.picUrl = picUrl;
        this.thumbUrl = thumbUrl;
        this.expire = expire;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
