/*
 * Carries the answer to one or more pending shares: the agree value plus either the record ID list
 * or a batch ID. The request is marked with the confirmShare path and iotAuth, and only batchId is
 * tagged as not required.
 */
package com.zennetra.picamera.iotrequest.user;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/confirmShare")
public class ConfirmShareRequestInfo {
    /**
     * A plain int with no range check, which reads 0 until setAgree is called.
     */
    @QueryName(name = "agree")
    private int agree;

    @QueryName(name = "recordIdList")
    private List<String> recordIdList;

    /**
     * Answers every share of a batch at once; used instead of recordIdList.
     */
    @QueryName(name = "batchId", required = false)
    private String batchId;

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public List<String> getRecordIdList() {
        return recordIdList;
    }

    public void setRecordIdList(List<String> recordIdList) {
        this.recordIdList = recordIdList;
    }

    public int getAgree() {
        return agree;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }
}
