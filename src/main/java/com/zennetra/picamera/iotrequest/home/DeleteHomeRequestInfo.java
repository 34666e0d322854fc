/*
 * Carries a single home id for the /living/home/delete path, with the class annotations giving API
 * version 1.0.0 and auth type iotAuth.
 */
package com.zennetra.picamera.iotrequest.home;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/living/home/delete")
public class DeleteHomeRequestInfo {

    /**
     * homeId stays null until setHomeId is called.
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
