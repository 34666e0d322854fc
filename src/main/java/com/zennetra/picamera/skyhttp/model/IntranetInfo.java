/*
 * Holds a single intranet IP string read from the "intranetIp" key; it is null when that key is
 * absent.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

public class IntranetInfo {

    @SerializedName("intranetIp")
    private String intranetIp;

    public String getIntranetIp() {
        return intranetIp;
    }

    public void setIntranetIp(String intranetIp) {
        this.intranetIp = intranetIp;
    }
}
