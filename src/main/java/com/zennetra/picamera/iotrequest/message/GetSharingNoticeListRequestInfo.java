/*
 * Carries an iotId and an identityId for the /message/center/device/notice/sharing/config/list
 * path, under version 1.0.0 and auth type iotAuth.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 获取分享通知列表
 */

@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/message/center/device/notice/sharing/config/list")
public class GetSharingNoticeListRequestInfo {

    @QueryName(name = "iotId")
    private String iotId;

    /**
     * Like iotId, identityId is not marked optional. SetSharingNoticeRequestInfo, on the matching
     * config/set path, holds a targetId instead.
     */
    @QueryName(name = "identityId")
    private String identityId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
}
