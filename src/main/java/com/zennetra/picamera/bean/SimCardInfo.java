/*
 * Holds a SIM card's status code and its ICCID, IMEI and IMSI strings, mapped by Gson from JSON
 * keys that start with capital letters.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class SimCardInfo {
    /**
     * Gson matches keys case-sensitively, so a JSON key spelled status or imei would not fill
     * these fields.
     */
    @SerializedName(value = "Status")
    private int status;
    @SerializedName(value = "IccId")
    private String iccId;
    @SerializedName(value = "IMEI")
    private String imei;
    @SerializedName(value = "IMSI")
    private String imsi;

    public String getIccId() {
        return iccId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIccId(String iccId) {
        this.iccId = iccId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public int getStatus() {
        return status;
    }
}
