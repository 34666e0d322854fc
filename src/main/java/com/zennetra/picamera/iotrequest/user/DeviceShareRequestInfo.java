/*
 * Carries the device IDs to share and the identity that should receive them, tagged iotIdList and
 * targetIdentityId, for a request marked with the shareDevicesAndScenes path and iotAuth. The
 * setter keeps the caller's list itself, not a copy.
 */
package com.zennetra.picamera.iotrequest.user;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@ApiVersion("1.0.7")
@AuthType("iotAuth")
@Path("/uc/shareDevicesAndScenes")
public class DeviceShareRequestInfo {
    @QueryName(name = "iotIdList")
    private List<String> iotIdList;

    @QueryName(name = "targetIdentityId")
    private String targetIdentityId;

    public List<String> getIotIdList() {
        return iotIdList;
    }

    public void setIotIdList(List<String> iotIdList) {
        this.iotIdList = iotIdList;
    }

    public String getTargetIdentityId() {
        return targetIdentityId;
    }

    public void setTargetIdentityId(String targetIdentityId) {
        this.targetIdentityId = targetIdentityId;
    }
}
