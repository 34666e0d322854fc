/*
 * Holds the parameters of a sub-device list request for one iotId. The paging fields start with
 * defaults, so a caller can set only iotId to ask for a first page.
 */
package com.zennetra.picamera.iotrequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@Path(value = "/subdevices/list")
@ApiVersion(value = "1.0.2")
@AuthType(value = "iotAuth")
public class SubDeviceListRequestInfo {
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * The defaults give page 1 with 20 items until the setters replace them.
     */
    @QueryName(name = "pageNo")
    private int pageNo = 1;
    @QueryName(name = "pageSize")
    private int pageSize = 20;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
