/*
 * Holds one page of a batch's share notices as Gson fills it from JSON: the invitations on this
 * page, plus the total count and the page number and size that place the page within it. Plain
 * getters and setters; nothing is checked or derived.
 */
package com.zennetra.picamera.model.share;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.ShareInvitation;
import java.util.List;

/**
 * One page of the share notices of a batch.
 */
public class BatchShareNoticeData {
    /**
     * The JSON key is "data", not the field's name. A response without that key leaves the list
     * null, so callers must check before iterating.
     */
    @SerializedName("data")
    private List<ShareInvitation> noticeList;

    @SerializedName("total")
    private int total;

    @SerializedName("pageNo")
    private int pageNo;

    @SerializedName("pageSize")
    private int pageSize;

    public List<ShareInvitation> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<ShareInvitation> noticeList) {
        this.noticeList = noticeList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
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
