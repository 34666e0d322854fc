/*
 * Holds iotId and networkDetectType for the request named by the class annotations.
 * networkDetectType is an int tagged without required=false; as a primitive it starts at 0, so a
 * request built without setNetworkDetectType still carries 0 rather than no value.
 */
package com.zennetra.picamera.api.network;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/vision/customer/network/detect/create")
public class CreateNetworkDetectRequest {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name ="networkDetectType")
    private int networkDetectType;

    public String getIotId() {
        return iotId;
    }

    public void setNetworkDetectType(int networkDetectType){
        this.networkDetectType = networkDetectType;
    }
    public void setIotId(String iotId){
        this.iotId = iotId;
    }
    public int getNetworkDetectType(){
        return networkDetectType;
    }
}
