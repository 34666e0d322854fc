/*
 * Holds one disk record of a recorder. The annotated fields take the device's disk keys, while
 * index carries no annotation, so code outside this class must assign it through setIndex.
 */
package com.zennetra.picamera.jco.bean.nvr;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * One disk of a recorder.
 */
public class JCPDiskInfo {

    @JCPSerializedName("diskid")
    private String diskId;

    @JCPSerializedName("diskname")
    private String diskName;

    /**
     * Both capacities are held as long. Their unit is whatever the device reports; no conversion
     * happens here.
     */
    @JCPSerializedName("disktotal")
    private long totalCapacity;

    @JCPSerializedName("diskfree")
    private long freeCapacity;

    /**
     * Read-only here: there is no setter, so it keeps the value read or 0.
     */
    @JCPSerializedName("status")
    private int status;

    public String getDiskId() {
        return diskId;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }

    public String getDiskName() {
        return diskName;
    }

    public void setDiskName(String diskName) {
        this.diskName = diskName;
    }

    public long getTotalCapacity() {
        return totalCapacity;
    }

    public long getFreeCapacity() {
        return freeCapacity;
    }

    public int getStatus() {
        return status;
    }

    /** Position of the disk, 1-based, as shown to the user. */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
