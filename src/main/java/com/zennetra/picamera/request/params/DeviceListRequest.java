/*
 * Asks for one page of the account's devices. There are no getters; the values leave only through
 * the annotated fields.
 */
package com.zennetra.picamera.request.params;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Lists the devices bound to the signed-in account, one page at a time.
 */
@Path("/uc/listBindingByAccount")
@ApiVersion("1.0.2")
@AuthType("iotAuth")
public class DeviceListRequest {
    /**
     * Starts at 1 with 20 per page, so a request that sets nothing asks for the first twenty
     * devices.
     */
    @QueryName(name = "pageNo")
    private int pageNo = 1;
    @QueryName(name = "pageSize")
    private int pageSize = 20;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
