/*
 * Carries a home ID plus a page number and page size for a request marked with the room query path
 * and the iotAuth auth type. Each value is tagged with its own query name.
 */
package com.zennetra.picamera.iotrequest.room;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/living/home/room/query")
public class QueryRoomListRequestInfo {
    @QueryName(name = "homeId")
    private String homeId;

    /**
     * These are primitive ints, so a page number or size that is never set stays 0 rather than
     * null. No range is checked here.
     */
    @QueryName(name = "pageNo")
    private int pageNo;

    @QueryName(name = "pageSize")
    private int pageSize;

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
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
