/*
 * Gson-mapped list of recordings read from the RecordList key. Each entry is a RecordItem holding
 * begin and end times, a file name, a type code and a size under capitalized JSON keys.
 */
package com.zennetra.picamera.data;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.List;

@TargetJsonORM
public class RecordList {
    @SerializedName("RecordList")
    private List<RecordItem> records;

    /**
     * Returns the held list itself, not a copy, and null when nothing has been set or mapped.
     */
    public List<RecordItem> getRecords() {
        return records;
    }

    public void setRecords(List<RecordItem> records) {
        this.records = records;
    }

    /**
     * One recording; begin and end times are longs while size is an int, so size cannot exceed
     * 2147483647.
     */
    @TargetJsonORM
    public static class RecordItem {
        @SerializedName("BeginTime")
        private long beginTime;
        @SerializedName("EndTime")
        private long endTime;
        @SerializedName("FileName")
        private String fileName;
        @SerializedName("Type")
        private int type;
        @SerializedName("Size")
        private int size;

        public long getBeginTime() {
            return beginTime;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getFileName() {
            return fileName;
        }

        public int getSize() {
            return size;
        }

        public int getType() {
            return type;
        }
    }
}
