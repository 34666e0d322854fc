/*
 * Query for one page of the user's share notices. The class annotations give the path, API version
 * and auth type, and each field is sent under the name in its QueryName.
 */
package com.zennetra.picamera.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * One page of the share notices of the user; type BATCH groups them by batch.
 */
@ApiVersion("1.0.7")
@AuthType("iotAuth")
@Path("/uc/getShareNoticeList")
public class NoticeListRequest {
    /**
     * Sent as its own "page" parameter beside "pageNo"; the two are separate fields and neither
     * setter changes the other.
     */
    @QueryName(name = "page")
    private int page;

    @QueryName(name = "pageNo")
    private int pageNo;

    @QueryName(name = "pageSize")
    private int pageSize;

    /**
     * Null until set, for example to BATCH to group the notices by batch.
     */
    @QueryName(name = "type")
    private String type;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
