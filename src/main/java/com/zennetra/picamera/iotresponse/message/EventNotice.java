/*
 * Carries an event's id, name and notice-enabled flag, which Gson reads under the keys shown. It
 * offers the event name as its Selectable label, so lists of these can be shown by name.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.Selectable;

public class EventNotice implements Selectable {
    @SerializedName("eventName")
    private String eventName;
    @SerializedName("eventId")
    private String eventId;
    @SerializedName("noticeEnabled")
    private Boolean noticeEnabled;

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public boolean getNoticeEnabled() {
        return noticeEnabled;
    }

    public void setEventId(String  mEventId) {
        eventId = mEventId;
    }

    public void setEventName(String mEventName) {
        eventName = mEventName;
    }

    public void setNoticeEnabled(boolean mNoticeEnabled) {
        noticeEnabled = mNoticeEnabled;
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    /**
     * The label is the eventName field as parsed, null when the JSON had no eventName key.
     */
    @Override
    public String getLabel() {
        return eventName;
    }
}
