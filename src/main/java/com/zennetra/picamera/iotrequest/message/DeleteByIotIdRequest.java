/*
 * Request object for deleting every message record of the listed devices, routed by its class
 * annotations.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;
import java.util.List;

/**
 * Deletes all message records of the given devices.
 */
@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/message/center/record/device/delete")
public class DeleteByIotIdRequest {
    /**
     * Sent under the query name "iotIdList"; it stays null until setIotIdList is called.
     */
    @QueryName(name = "iotIdList")
    private List<String> iotIdList;

    public List<String> getIotIdList() {
        return iotIdList;
    }

    public void setIotIdList(List<String> iotIdList) {
        this.iotIdList = iotIdList;
    }
}
