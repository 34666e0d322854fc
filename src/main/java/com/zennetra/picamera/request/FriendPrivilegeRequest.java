/*
 * Query for one page of a device's shares with each friend's privileges. The class annotations
 * give the path, API version and auth type, and each field is sent under the name in its
 * QueryName.
 */
package com.zennetra.picamera.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * One page of the shares of a device, with the privileges each friend has.
 */
@ApiVersion("1.0.7")
@AuthType("iotAuth")
@Path("/uc/listShareByDevice")
public class FriendPrivilegeRequest {
    @QueryName(name = "iotId")
    private String iotId;

    /**
     * The paging fields are ints and are 0 when never set.
     */
    @QueryName(name = "pageNo")
    private int pageNo;

    @QueryName(name = "pageSize")
    private int pageSize;

    /**
     * An Integer, so unlike the int paging fields it stays null when never set.
     */
    @QueryName(name = "type")
    private Integer type;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
