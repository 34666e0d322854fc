/*
 * Wraps the recordFileList JSON array as a list of RecordFileInfo; the list is null when the key
 * is absent and is returned and stored without copying.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.List;

@TargetJsonORM
public class RecordFileList {
    @SerializedName("recordFileList")
    private List<RecordFileInfo> recordFiles;

    public List<RecordFileInfo> getRecordFiles() {
        return recordFiles;
    }

    public void setRecordFiles(List<RecordFileInfo> recordFiles) {
        this.recordFiles = recordFiles;
    }
}
