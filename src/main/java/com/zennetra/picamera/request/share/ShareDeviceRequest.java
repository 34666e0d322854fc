/*
 * Shares devices with a friend. The class annotations give the path, API version and auth type,
 * and each field is sent under the name in its QueryName.
 */
package com.zennetra.picamera.request.share;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;
import java.util.List;

/**
 * Shares the given devices with the friend with this identity.
 */
@ApiVersion("1.0.7")
@AuthType("iotAuth")
@Path("/uc/shareDevicesAndScenes")
public class ShareDeviceRequest {
    /**
     * The setter stores the list reference as it is given.
     */
    @QueryName(name = "iotIdList")
    private List<String> iotIdList;

    /**
     * Named identityId here but sent as "targetIdentityId".
     */
    @QueryName(name = "targetIdentityId")
    private String identityId;

    public List<String> getIotIdList() {
        return iotIdList;
    }

    public void setIotIdList(List<String> iotIdList) {
        this.iotIdList = iotIdList;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
}
