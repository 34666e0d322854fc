/*
 * Carries a device iotId, an eventId and an on/off flag for the /message/center/device/notice/set
 * path, under version 1.0.5 and auth type iotAuth.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 设置设备通知
 */

@ApiVersion("1.0.5")
@AuthType("iotAuth")
@Path("/message/center/device/notice/set")
public class SetDeviceNoticeRequestInfo {

    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "eventId")
    private String eventId;

    /**
     * This is a primitive boolean, so it holds false until setNoticeEnabled(true) is called.
     */
    @QueryName(name = "noticeEnabled")
    private boolean noticeEnabled;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * This class reads the flag as isNoticeEnabled, while the global and sharing classes name the
     * same getter getNoticeEnabled.
     */
    public boolean isNoticeEnabled() {
        return noticeEnabled;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }
}
