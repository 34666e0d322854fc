/*
 * Maps storage status for two disks, numbered 0 and 1, each with a name and a total and free size
 * as longs, plus a schedule string. isPlugin counts a card as present when either total is above
 * zero, and isRecordEnabled returns that same test. Sizes are stored as given, and this class does
 * not fix their unit.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class JCPSdcardInfo {

    @JCPSerializedName("diskname0")
    private String diskName0;

    @JCPSerializedName("disktotal0")
    private long diskTotal0;

    @JCPSerializedName("diskfree0")
    private long diskFree0;

    @JCPSerializedName("diskname1")
    private String diskName1;

    @JCPSerializedName("disktotal1")
    private long diskTotal1;

    @JCPSerializedName("diskfree1")
    private long diskFree1;

    /**
     * Held as given and not parsed; it does not affect isRecordEnabled.
     */
    @JCPSerializedName("schedule")
    private String schedule;

    public boolean isPlugin() {
        // Totals of zero or below on both disks mean no card. For example, totals 0 and 0 give
        // false, while 0 and 1 give true. Free space is not checked.
        return (diskTotal0 > 0 || diskTotal1 > 0);
    }

    public String getDiskName0() {
        return diskName0;
    }

    public void setDiskName0(String diskName0) {
        this.diskName0 = diskName0;
    }

    public long getDiskTotal0() {
        return diskTotal0;
    }

    public void setDiskTotal0(long diskTotal0) {
        this.diskTotal0 = diskTotal0;
    }

    public long getDiskFree0() {
        return diskFree0;
    }

    public void setDiskFree0(long diskFree0) {
        this.diskFree0 = diskFree0;
    }

    public String getDiskName1() {
        return diskName1;
    }

    public void setDiskName1(String diskName1) {
        this.diskName1 = diskName1;
    }

    public long getDiskTotal1() {
        return diskTotal1;
    }

    public void setDiskTotal1(long diskTotal1) {
        this.diskTotal1 = diskTotal1;
    }

    public long getDiskFree1() {
        return diskFree1;
    }

    public void setDiskFree1(long diskFree1) {
        this.diskFree1 = diskFree1;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /**
     * Device recording needs a card, so recording counts as enabled while a card is present.
     */
    public boolean isRecordEnabled() {
        return isPlugin();
    }
}
