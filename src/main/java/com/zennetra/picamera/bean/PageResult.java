/*
 * One page of share invitations as returned in JSON: the items under data plus the page number,
 * page size and total count, all read and written through plain accessors.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 设备邀请分享分页
 */
public class PageResult {

    /**
     * Stays null when the key is absent, so callers must check it before iterating.
     */
    @SerializedName("data")
    private List<ShareInvitation> data;

    @SerializedName("pageNo")
    private int pageNo;

    @SerializedName("pageSize")
    private int pageSize;

    @SerializedName("total")
    private int total;

    public List<ShareInvitation> getData() {
        return data;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setData(List<ShareInvitation> data) {
        this.data = data;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }
}
