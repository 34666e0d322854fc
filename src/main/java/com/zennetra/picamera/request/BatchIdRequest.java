/*
 * Query for one page of a batch's share notices. The class annotations give the path, API version
 * and auth type, and each field is sent under the name in its QueryName.
 */
package com.zennetra.picamera.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * One page of the share notices of a batch.
 */
@ApiVersion("1.0.7")
@AuthType("iotAuth")
@Path("/uc/getShareNoticeByBatchId")
public class BatchIdRequest {
    /**
     * Null until set.
     */
    @QueryName(name = "batchId")
    private String batchId;

    /**
     * Both paging fields are ints, so they are 0 when never set.
     */
    @QueryName(name = "pageNo")
    private int pageNo;

    @QueryName(name = "pageSize")
    private int pageSize;

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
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
