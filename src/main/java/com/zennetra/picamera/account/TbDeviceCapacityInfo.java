/*
 * Plain holder tying a device's iot id to its capacity text and to the time that text was
 * recorded.
 */
package com.zennetra.picamera.account;

/**
 * A device's capacity description as last read (table TB_DEVICE_CAPACITY_INFO), keyed by iot id.
 */
public class TbDeviceCapacityInfo {
    private String iotId;
    /**
     * The capacity is kept as one unparsed String.
     */
    private String capacity;
    /**
     * 0 unless set through the constructor or setUpdateTime.
     */
    private long updateTime;

    public TbDeviceCapacityInfo() {
    }

    public TbDeviceCapacityInfo(String iotId, String capacity, long updateTime) {
        this.iotId = iotId;
        this.capacity = capacity;
        this.updateTime = updateTime;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
