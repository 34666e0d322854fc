/*
 * Holds a list of PushMessage entries with an int total read from the same JSON object; total
 * reads as 0 and data as null when their keys are missing.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PushMessagePage {
    @SerializedName("total")
    private int total;
    @SerializedName("data")
    private List<PushMessage> data;

    public List<PushMessage> getData() {
        return data;
    }

    public void setData(List<PushMessage> dataLs) {
        data = dataLs;
    }

    public void setTotal(int mTotal) {
        total = mTotal;
    }

    public int getTotal() {
        return total;
    }

}
