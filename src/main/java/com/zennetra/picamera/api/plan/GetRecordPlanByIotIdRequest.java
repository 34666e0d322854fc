/*
 * Holds iotId, streamType and timeZone for the request named by the class annotations, each tagged
 * with @QueryName; the two ints are marked required=false, and iotId is null until set.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.1.0")
@Path("/vision/customer/record/plan/getbyiotid")
public class GetRecordPlanByIotIdRequest {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "streamType", required = false)
    private int streamType;

    /**
     * A plain int with no range check; if it is never set, it and streamType both remain 0.
     */
    @QueryName(name = "timeZone", required = false)
    private int timeZone;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int getTimeZone() {
        return timeZone;
    }
}
