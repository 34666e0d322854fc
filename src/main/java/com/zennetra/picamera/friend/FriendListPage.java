/*
 * Holds one page of a paged device list as Gson maps it, with the paging numbers alongside the
 * DeviceInfo2 entries of that page.
 */
package com.zennetra.picamera.friend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendListPage {
    @SerializedName("pageSize")
    private int pageSize;// 每页记录数
    @SerializedName("pageNo")
    private int pageNo;// 页码
    @SerializedName("total")
    private int total;// 总数
    /**
     * Left null when the JSON has no data key, in the same way that the int fields then stay at 0.
     */
    @SerializedName("data")
    private List<DeviceInfo2> data;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public List<DeviceInfo2> getData() {
        return data;
    }

    public void setData(List<DeviceInfo2> data) {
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
