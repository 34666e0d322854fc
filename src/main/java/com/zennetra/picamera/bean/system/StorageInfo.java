/*
 * Gson fills one StorageItem per entry of the reply's "storage" array. The capacities are longs,
 * so large card sizes fit, and every field stays 0 when its key is missing. recordMode is the only
 * field with a setter, so it is the one value a caller can change on an item.
 */
package com.zennetra.picamera.bean.system;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

import java.util.List;

/**
 * Reply of the storage query of a Sky camera: one item per card.
 */
public class StorageInfo extends CommonResponse {

    /**
     * Null when the key is missing; an empty array gives an empty list.
     */
    @SerializedName("storage")
    private List<StorageItem> storageList;

    public List<StorageItem> getStorageList() {
        return storageList;
    }

    /**
     * status and sdcard_status are separate keys, read into separate fields.
     */
    public static class StorageItem {
        @SerializedName("status")
        private int status;
        @SerializedName("sdcard_status")
        private int sdcardStatus;
        @SerializedName("total_capacity")
        private long totalCapacity;
        @SerializedName("free_capacity")
        private long freeCapacity;
        @SerializedName("record_mode")
        private int recordMode;

        public int getStatus() {
            return status;
        }

        public int getSdcardStatus() {
            return sdcardStatus;
        }

        public long getTotalCapacity() {
            return totalCapacity;
        }

        public long getFreeCapacity() {
            return freeCapacity;
        }

        public int getRecordMode() {
            return recordMode;
        }

        public void setRecordMode(int recordMode) {
            this.recordMode = recordMode;
        }

        @Override
        public String toString() {
            // Prints every field of the item, including both capacities.
            return "StorageItem{status=" + status + ", sdcardStatus=" + sdcardStatus + ", totalCapacity=" + totalCapacity
                    + ", freeCapacity=" + freeCapacity + ", recordMode=" + recordMode + "}";
        }
    }

    @Override
    public String toString() {
        return "StorageInfo{storageList=" + storageList + "}";
    }
}
