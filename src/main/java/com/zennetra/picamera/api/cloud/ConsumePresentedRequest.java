/*
 * Carries the iotId and enableDefaultPlan values for the request named by the class annotations,
 * each tagged with @QueryName; enableDefaultPlan is marked required=false and starts as false.
 */
package com.zennetra.picamera.api.cloud;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.1.3")
@Path("/vision/customer/cloudstorage/presented/consume")
public class ConsumePresentedRequest {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "enableDefaultPlan", required = false)
    private boolean enableDefaultPlan;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setEnableDefaultPlan(boolean enableDefaultPlan) {
        this.enableDefaultPlan = enableDefaultPlan;
    }

    public boolean getEnableDefaultPlan() {
        return enableDefaultPlan;
    }

    /**
     * A second way to set the same flag, through setEnableDefaultPlan, so whichever of the two
     * setters runs last decides what getEnableDefaultPlan returns.
     */
    public void setApply(boolean apply) {
        setEnableDefaultPlan(apply);
    }
}
