/*
 * Gson fills one page of recording items from the reply's "RecordList" array.
 */
package com.zennetra.picamera.bean.record;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.data.RecordList;

import java.util.List;

/**
 * Reply of SK_SETTING_GET_LOCAL_VIDEO_LIST: one page of the camera's recordings.
 */
public class RecordListResponse extends CommonResponse {

    /**
     * The key is capitalised as the device sends it. The list is null when the key is missing, so
     * getRecords needs a null check.
     */
    @SerializedName("RecordList")
    private List<RecordList.RecordItem> records;

    public List<RecordList.RecordItem> getRecords() {
        return records;
    }

    @Override
    public String toString() {
        return "RecordListResponse{records=" + records + "}";
    }
}
