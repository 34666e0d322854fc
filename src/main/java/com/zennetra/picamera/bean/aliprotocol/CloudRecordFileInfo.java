/*
 * Gson model for one cloud recording: begin and end times as plain text and as UTC text, record
 * and stream type codes, file name and size, and a snapshot URL. A single static formatter turns
 * the UTC strings into epoch milliseconds. The static block sets its zone once, when the class
 * loads and before any call can use it. The parse method is synchronized because a
 * SimpleDateFormat keeps mutable state while parsing, so concurrent callers of this method take
 * turns on it.
 */
package com.zennetra.picamera.bean.aliprotocol;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CloudRecordFileInfo
{
    public static final String   TIME_FORMAT_UTC   = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final DateFormat mDateFormat =
        new SimpleDateFormat(TIME_FORMAT_UTC);
    static
    {
        // Without this, the quoted Z in the pattern is only a literal, so parsing would use the
        // device's default zone and shift every timestamp by that zone's offset.
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns 0 for null or empty text and also when parsing throws, so 0 stands for both an
     * absent and an unparsable string. Text for midnight UTC yields a multiple of 86400000.
     */
    public static synchronized long parseDateTimeUTC2Timestamp(String strDateTime)
    {
        if (TextUtils.isEmpty(strDateTime))
        {
            return 0;
        }
        long timeStamp = 0;
        try
        {
            // DateFormat.parse reads from the start of the text and may stop before the end.
            timeStamp = mDateFormat.parse(strDateTime).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return timeStamp;
    }
    
    @SerializedName("beginTime")
    private String beginTime; 
    @SerializedName("endTime")
    private String endTime;
    
    /**
     * Text in this form can be passed to parseDateTimeUTC2Timestamp to get epoch milliseconds.
     */
    @SerializedName("beginTimeUTC")
    private String beginTimeUTC; // format: yyyy-MM-dd'T'HH:mm:ss'Z'
    @SerializedName("endTimeUTC")
    private String endTimeUTC; // format: yyyy-MM-dd'T'HH:mm:ss'Z'
    
    @SerializedName("recordType")
    private int recordType;
    @SerializedName("streamType")
    private int streamType;

    @SerializedName("fileName")
    private String fileName;
    @SerializedName("fileSize")
    private int fileSize;

    @SerializedName("snapshotUrl")
    private String snapshotUrl;
    
    public String getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(String beginTime)
    {
        this.beginTime = beginTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public String getBeginTimeUTC()
    {
        return beginTimeUTC;
    }

    public void setBeginTimeUTC(String beginTimeUTC)
    {
        this.beginTimeUTC = beginTimeUTC;
    }

    public String getEndTimeUTC()
    {
        return endTimeUTC;
    }

    public void setEndTimeUTC(String endTimeUTC)
    {
        this.endTimeUTC = endTimeUTC;
    }

    public int getRecordType()
    {
        return recordType;
    }

    public void setRecordType(int recordType)
    {
        this.recordType = recordType;
    }

    public int getStreamType()
    {
        return streamType;
    }

    public void setStreamType(int streamType)
    {
        this.streamType = streamType;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public int getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(int fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getSnapshotUrl()
    {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl)
    {
        this.snapshotUrl = snapshotUrl;
    }
}
