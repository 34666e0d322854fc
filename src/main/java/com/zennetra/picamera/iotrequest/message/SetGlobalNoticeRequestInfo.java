/*
 * Carries a device iotId and an on/off flag for the /message/center/device/global/notice/set path,
 * under version 1.0.5 and auth type iotAuth. Unlike SetDeviceNoticeRequestInfo, it has no eventId.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 设置全局通知
 */
@ApiVersion("1.0.5")
@AuthType("iotAuth")
@Path("/message/center/device/global/notice/set")
public class SetGlobalNoticeRequestInfo {

    @QueryName(name = "iotId")
    private String iotId;

    /**
     * noticeEnabled is false until it is set.
     */
    @QueryName(name = "noticeEnabled")
    private boolean noticeEnabled;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    /**
     * Returns the flag under the get prefix, not is.
     */
    public boolean getNoticeEnabled() {
        return noticeEnabled;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }
}
