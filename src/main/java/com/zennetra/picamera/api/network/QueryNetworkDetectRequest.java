/*
 * Holds iotId, networkDetectType and num for the request named by the class annotations, each
 * tagged with @QueryName; values pass through the setters unchanged, and none is marked optional.
 */
package com.zennetra.picamera.api.network;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/vision/customer/network/detect/query")
public class QueryNetworkDetectRequest {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "networkDetectType")
    private int networkDetectType;

    /**
     * Stored as given, with no bounds; an unset num stays 0 because the field is a primitive int.
     */
    @QueryName(name = "num")
    private int num;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId){
        this.iotId = iotId;
    }

    public void setNetworkDetectType(int networkDetectType){
        this.networkDetectType = networkDetectType;
    }

    public int getNetworkDetectType(){
        return this.networkDetectType;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum(){
        return num;
    }
}
