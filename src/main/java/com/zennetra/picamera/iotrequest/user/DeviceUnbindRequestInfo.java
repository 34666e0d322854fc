/*
 * Carries a list of device IDs and a target identity, tagged iotIdList and targetIdentityId, for a
 * request marked with the unbindByManager path and iotAuth. The list is stored by reference, so
 * later changes the caller makes to it show here.
 */
package com.zennetra.picamera.iotrequest.user;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/unbindByManager")
public class DeviceUnbindRequestInfo {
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
