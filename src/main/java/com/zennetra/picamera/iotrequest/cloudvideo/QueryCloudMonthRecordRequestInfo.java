/*
 * Holds the iotId and month parameters for a cloud month-record query at API version 2.0.0.
 */
package com.zennetra.picamera.iotrequest.cloudvideo;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@Path(value = "/vision/customer/monthrecord/query")
@ApiVersion(value = "2.0.0")
@AuthType(value = "iotAuth")
public class QueryCloudMonthRecordRequestInfo {
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * The month is a plain String, and this class checks neither its format nor whether it is
     * empty.
     */
    @QueryName(name = "month")
    private String month;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
