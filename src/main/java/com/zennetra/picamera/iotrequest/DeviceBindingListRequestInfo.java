/*
 * Holds the parameters of a binding-list request. The class annotations give the path, API version
 * and auth type. Each field's QueryName gives its parameter name, and only owned is marked
 * optional.
 */
package com.zennetra.picamera.iotrequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@Path(value = "/uc/listBindingByDev")
@ApiVersion(value = "1.0.2")
@AuthType(value = "iotAuth")
public class DeviceBindingListRequestInfo {
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * Both paging fields are primitive ints with no initializer, so they read 0 until their
     * setters are called.
     */
    @QueryName(name = "pageNo")
    private int pageNo;
    @QueryName(name = "pageSize")
    private int pageSize;
    /**
     * Owned is a boxed Integer, unlike the paging fields, so it can hold null when it is never
     * set.
     */
    @QueryName(name = "owned", required = false)
    private Integer owned;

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

    public Integer getOwned() {
        return owned;
    }

    public void setOwned(Integer owned) {
        this.owned = owned;
    }
}
