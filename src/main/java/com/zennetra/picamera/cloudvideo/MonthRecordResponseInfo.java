/*
 * Holds one response field, which Gson fills from the JSON key recordFlags as a string.
 */
package com.zennetra.picamera.cloudvideo;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class MonthRecordResponseInfo {
    @SerializedName("recordFlags")
    private String mRecordFlags;

    public String getRecordFlags() {
        return mRecordFlags;
    }

    public void setRecordFlags(String recordFlags) {
        this.mRecordFlags = recordFlags;
    }
}
