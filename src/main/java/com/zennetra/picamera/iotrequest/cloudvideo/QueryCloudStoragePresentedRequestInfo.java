/*
 * Holds the required iotId parameter for querying a device's presented cloud storage at API
 * version 2.1.2.
 */
package com.zennetra.picamera.iotrequest.cloudvideo;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@Path(value = "/vision/customer/cloudstorage/presented/get")
@ApiVersion(value = "2.1.2")
@AuthType(value = "iotAuth")
public class QueryCloudStoragePresentedRequestInfo {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
