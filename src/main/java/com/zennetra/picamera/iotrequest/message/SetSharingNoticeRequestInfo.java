/*
 * Carries iotId, targetId, eventId and an on/off flag for the
 * /message/center/device/notice/sharing/config/set path, under version 1.0.0 and auth type
 * iotAuth.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 设置分享通知
 */

@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/message/center/device/notice/sharing/config/set")
public class SetSharingNoticeRequestInfo {

    @QueryName(name = "iotId")
    private String iotId;

    /**
     * targetId is the one field this class adds over SetDeviceNoticeRequestInfo, which also holds
     * iotId, eventId and noticeEnabled.
     */
    @QueryName(name = "targetId")
    private String targetId;

    @QueryName(name = "eventId")
    private String eventId;

    /**
     * This is a primitive boolean, so it is false until setNoticeEnabled is called.
     */
    @QueryName(name = "noticeEnabled")
    private boolean noticeEnabled;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * The getter uses the get prefix, matching SetGlobalNoticeRequestInfo rather than
     * SetDeviceNoticeRequestInfo.
     */
    public boolean getNoticeEnabled() {
        return noticeEnabled;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }
}
