/*
 * Wraps the JSON array under the key recordFileList as a list of CloudRecordFileInfo entries. Gson
 * fills it, and the list is null when the key is absent.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.List;

@TargetJsonORM
public class CloudRecordFileList
{
    @SerializedName("recordFileList")
    private List<CloudRecordFileInfo> recordList;

    public List<CloudRecordFileInfo> getRecordList()
    {
        return recordList;
    }

    public void setRecordList(List<CloudRecordFileInfo> recordList)
    {
        this.recordList = recordList;
    }
}
