/*
 * Describes one recorded file as Gson reads it: begin and end times kept as text in both plain and
 * UTC forms, record and stream type codes, file name, size and snapshot URL. Only parseUtcTime
 * converts time text, using one shared formatter fixed to UTC.
 */
package com.zennetra.picamera.bean.aliprotocol;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RecordFileInfo {
    /**
     * The Z is quoted, so it is matched as a literal letter rather than read as a zone offset; the
     * zone comes only from the formatter's UTC setting.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);

    static {
        // Without this the formatter would use the device's default zone and shift every parsed
        // time by that zone's offset.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @SerializedName("beginTime")
    private String beginTime;

    @SerializedName("endTime")
    private String endTime;

    @SerializedName("beginTimeUTC")
    private String beginTimeUtc;

    @SerializedName("endTimeUTC")
    private String endTimeUtc;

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

    public String getBeginTime() {
        return beginTime;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getBeginTimeUtc() {
        return beginTimeUtc;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setBeginTimeUtc(String beginTimeUtc) {
        this.beginTimeUtc = beginTimeUtc;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeUtc() {
        return endTimeUtc;
    }

    public void setEndTimeUtc(String endTimeUtc) {
        this.endTimeUtc = endTimeUtc;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public int getRecordType() {
        return recordType;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * Synchronized on the class because the SimpleDateFormat instance is shared and is not safe
     * for concurrent use. Null or empty text and text that fails to parse all give 0, the same
     * value as the epoch.
     */
    public synchronized static long parseUtcTime(String utcTime) {
        if (TextUtils.isEmpty(utcTime))
            return 0;
        long localMillis = 0;
        try {
            localMillis = DATE_FORMAT.parse(utcTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localMillis;
    }
}
