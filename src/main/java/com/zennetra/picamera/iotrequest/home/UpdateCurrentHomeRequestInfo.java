/*
 * Carries the home id for the /living/home/current/update path, under version 1.0.0 and auth type
 * iotAuth.
 */
package com.zennetra.picamera.iotrequest.home;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/living/home/current/update")
public class UpdateCurrentHomeRequestInfo {

    /**
     * This is the only field, so homeId alone selects the home. It is null until setHomeId runs.
     */
    @QueryName(name = "homeId")
    private String homeId;

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }
}
