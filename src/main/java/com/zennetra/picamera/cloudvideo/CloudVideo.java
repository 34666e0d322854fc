package com.zennetra.picamera.cloudvideo;

import com.zennetra.picamera.bean.aliprotocol.RecordFileInfo;
import com.zennetra.picamera.pvr.PvrTimeItem;

/**
 * One cloud-stored video file as a time range: begin and end are the file's UTC times.
 */
public class CloudVideo extends PvrTimeItem {

    private final RecordFileInfo recordFileInfo;

    public CloudVideo(RecordFileInfo recordFileInfo) {
        super(RecordFileInfo.parseUtcTime(recordFileInfo.getBeginTimeUtc()),
                RecordFileInfo.parseUtcTime(recordFileInfo.getEndTimeUtc()));
        this.recordFileInfo = recordFileInfo;
        setFileName(recordFileInfo.getFileName());
    }

    public RecordFileInfo getRecordFileInfo() {
        return recordFileInfo;
    }

    public RecordFileInfo getFileInfo() {
        return recordFileInfo;
    }

    public RecordFileInfo getRecordFile() {
        return recordFileInfo;
    }
}
