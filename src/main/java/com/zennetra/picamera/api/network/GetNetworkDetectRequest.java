/*
 * Holds iotId, networkDetectType and networkDetectTaskId for the request named by the class
 * annotations, each tagged with @QueryName. The two String fields start as null and the int starts
 * at 0; the setters store values as given, without checks.
 */
package com.zennetra.picamera.api.network;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/vision/customer/network/detect/get")
public class GetNetworkDetectRequest {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "networkDetectType")
    private int networkDetectType;

    /**
     * Task identifier kept as an opaque String; nothing here checks it against networkDetectType
     * or iotId.
     */
    @QueryName(name = "networkDetectTaskId")
    private String networkDetectTaskId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId){
        this.iotId = iotId;
    }

    public void setNetworkDetectType(int networkDetectType){
        this.networkDetectType = networkDetectType;
    }

    public String getNetworkDetectTaskId() {
        return networkDetectTaskId;
    }

    public void setNetworkDetectTaskId(String networkDetectTaskId) {
        this.networkDetectTaskId = networkDetectTaskId;
    }

    public int getNetworkDetectType(){
        return this.networkDetectType;
    }
}
