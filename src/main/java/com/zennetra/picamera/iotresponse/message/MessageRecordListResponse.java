package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the message record query: the records and the total count on the server.
 */
public class MessageRecordListResponse {

    @SerializedName("data")
    private List<AlarmMessageRecord> recordList;

    @SerializedName("total")
    private int total;

    /**
     * Never null; an empty page gives an empty list.
     */
    public List<AlarmMessageRecord> getRecordList() {
        if (recordList == null) {
            recordList = new ArrayList<>();
        }
        return recordList;
    }

    public void setRecordList(List<AlarmMessageRecord> recordList) {
        this.recordList = recordList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
