package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the month record query: one character per day of the month, '1' where the day has
 * recordings.
 */
public class MonthRecordResponse extends CommonResponse {

    @SerializedName("Record")
    private String record;

    public String getRecord() {
        return record;
    }

    @Override
    public String toString() {
        return "MonthRecordResponse{record='" + record + "'}";
    }
}
