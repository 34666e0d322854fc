/*
 * Wraps one cloud record file as a time item, setting start and end from the file's UTC begin and
 * end strings through CloudRecordFileInfo's parser.
 */
package com.zennetra.picamera.cloudvideo;

import com.zennetra.picamera.bean.aliprotocol.CloudRecordFileInfo;
import com.zennetra.picamera.pvr.CommonTimeItem;

public class CloudRecordFileTimeItem extends CommonTimeItem<CloudRecordFileInfo> {

    public CloudRecordFileTimeItem(CloudRecordFileInfo data) {
        super(data);
        setStartTime(CloudRecordFileInfo.parseDateTimeUTC2Timestamp(data.getBeginTimeUTC()));
        setEndTime(CloudRecordFileInfo.parseDateTimeUTC2Timestamp(data.getEndTimeUTC()));
    }
}
