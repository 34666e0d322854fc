/*
 * Holds a time zone id, epoch seconds and a show flag, keyed tz, epoch_secs and show_en. Getter
 * names differ from setter names: getTimeZoneId reads the value setTz writes, and getEpochSeconds
 * reads the value setEpoch_secs writes.
 */
package com.zennetra.picamera.jco.bean.nvr;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class JCPTimeConfig {

    //time zone
    @JCPSerializedName(value = "tz")
    private int tz;
    /**
     * Held as a long, so values above Integer.MAX_VALUE fit.
     */
    @JCPSerializedName(value = "epoch_secs")
    private long epoch_secs;
    @JCPSerializedName(value = "show_en")
    private int show_en;

    public int getTimeZoneId() {
        return tz;
    }

    public void setTz(int tz) {
        this.tz = tz;
    }

    public long getEpochSeconds() {
        return epoch_secs;
    }

    public void setEpoch_secs(long epoch_secs) {
        this.epoch_secs = epoch_secs;
    }

    public int getShow_en() {
        return show_en;
    }

    public void setShow_en(int show_en) {
        this.show_en = show_en;
    }
}
