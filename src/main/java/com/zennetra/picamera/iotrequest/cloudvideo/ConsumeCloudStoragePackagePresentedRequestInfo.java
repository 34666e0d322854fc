/*
 * Holds the parameters for consuming a presented cloud storage package at API version 2.1.3.
 */
package com.zennetra.picamera.iotrequest.cloudvideo;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@Path(value = "/vision/customer/cloudstorage/presented/consume")
@ApiVersion(value = "2.1.3")
@AuthType(value = "iotAuth")
public class ConsumeCloudStoragePackagePresentedRequestInfo {
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * Although it is marked not required, a primitive boolean always has a value, and it reads
     * false unless setEnableDefaultPlan(true) is called.
     */
    @QueryName(name = "enableDefaultPlan",required = false)
    private boolean enableDefaultPlan;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public boolean isEnableDefaultPlan() {
        return enableDefaultPlan;
    }

    public void setEnableDefaultPlan(boolean enableDefaultPlan) {
        this.enableDefaultPlan = enableDefaultPlan;
    }
}
